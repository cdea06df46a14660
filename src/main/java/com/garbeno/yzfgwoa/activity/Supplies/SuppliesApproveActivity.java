/*
 * Shows a paged list of supply approval records filtered by status and loads more rows as the user
 * scrolls to the bottom. A LeavePopupWindow menu switches status between 1, 2 and 3 or opens
 * MySuppliesActivity. Each switch calls initLoadData, which resets paging, bumps mLoadGen, empties
 * the list and re-adds a loading footer. When the footer scrolls into view, loadingData starts one
 * worker thread that requests rows sRow to sRow+PER_NUMS-1 and posts the result tagged with its
 * generation. The handler drops stale generations, appends rows and advances sRow. Tapping a row
 * opens a detail screen chosen by status.
 */
package com.garbeno.yzfgwoa.activity.Supplies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.leave.LeaveApproveAdapter;
import com.garbeno.yzfgwoa.bean.LeaveApprove;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.LeavePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuppliesApproveActivity extends Activity implements PopupWindow.OnDismissListener {
    private Context mContext;
    private TextView top_title;
    private ImageButton back_btn;
    private ImageButton top_text;
    private ListView mListView;
    private LinearLayout mMoreLayout;
    private LeavePopupWindow suppliesPopupWindow;
    private TextView listViewNullText;

    /**
     * Set by the menu and sent with every page request; it also decides which detail activity a
     * tapped row opens.
     */
    private String status = "1";
    /**
     * Server method name passed to HttpComm.getData for every page.
     */
    private String method = "supplyExamineList";

    private List<LeaveApprove> dlist = new ArrayList<LeaveApprove>();
    private LeaveApproveAdapter mAdapter;
    /**
     * firstVisibleItem recorded when a load was last triggered; onScroll ignores callbacks at the
     * same position, and initLoadData resets it to -1.
     */
    private int mLastItem = -1;
    /**
     * 1-based first row of the next page. It is -1 until initLoadData first runs, so scroll events
     * before then load nothing. If PER_NUMS were 10, the first request would ask for rows 1–10 and
     * the next for rows 11–20.
     */
    private int sRow = -1;
    private Thread mThread;
    private JSONObject jsonResult;
    /**
     * Load generation. Each thread captures it and the handler discards replies whose arg1
     * differs, so a page requested under an old status cannot land in the list after a switch.
     */
    private int mLoadGen;

    /**
     * Shared by the progress bar and hint text in every footer built by initMoreLayout.
     */
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_leaveapprove);
        mContext = this;
        initView();
        initUI();
    }

    private void initView() {
        top_title = (TextView) this.findViewById(R.id.top_title);
        top_title.setText("待审批");
        listViewNullText = (TextView) this.findViewById(R.id.listview_nulltext);
        back_btn = (ImageButton) this.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuppliesApproveActivity.this.finish();
            }
        });

        top_text = (ImageButton) this.findViewById(R.id.top_text);
        top_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnPopwindow();
            }
        });
        initListView();
    }

    private void initUI() {
        suppliesPopupWindow = new LeavePopupWindow(this, false);
        suppliesPopupWindow.setOnDismissListener(this);
    }

    /**
     * Shows the menu just below top_text, shifted 10 px right.
     */
    private void OnPopwindow() {
        if (suppliesPopupWindow == null)
            return;
        int[] location = new int[2];
        View view = findViewById(R.id.top_text);
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        suppliesPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        suppliesPopupWindow.showAsDropDown(view, +10, 0);
    }

    /**
     * 菜单点击事件
     */
    @SuppressWarnings("deprecation")
    public void OnclickTestListener(View v) {
        switch (v.getId()) {
            case R.id.layoutSeclect1:
                // 待审批
                top_title.setText("待审批");
                status = "1";
                break;
            case R.id.layoutSeclect2:
                // 已通过
                top_title.setText("已通过");
                status = "2";
                break;
            case R.id.layoutSeclect3:
                // 已驳回
                top_title.setText("已驳回");
                status = "3";
                break;
            case R.id.layoutSeclect4:
                // 已申请
                startActivity(new Intent(mContext, MySuppliesActivity.class));
                break;
        }
        // Undoes the empty-state swap the handler makes when a page returns no rows.
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        initLoadData();
        if (suppliesPopupWindow != null) {
            suppliesPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (suppliesPopupWindow != null) {
            suppliesPopupWindow.dismiss();
        }

    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions at or past dlist.size() belong to the loading footer and open nothing.
                if (position >= dlist.size()) {
                    return;
                }
                Intent hIntent = new Intent();
                hIntent.putExtra("id", dlist.get(position).getId());
                // Pending items pass both the record id and leaveId to
                // SuppliesApproveInfoActivity. For other statuses, "id" is overwritten with
                // leaveId and SuppliesInfoActivity is opened.
                if ("1".equals(status)) {
                    hIntent.putExtra("id", dlist.get(position).getId());
                    hIntent.setClass(mContext, SuppliesApproveInfoActivity.class);
					/*同时传入id与leaveId*/
                    hIntent.putExtra("leaveId", dlist.get(position).getLeaveId());
                } else {
                    hIntent.putExtra("id", dlist.get(position).getLeaveId());
                    hIntent.setClass(mContext, SuppliesInfoActivity.class);
                }


                startActivity(hIntent);
            }

        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Stops repeated callbacks at the same scroll position from starting another load.
                if (mLastItem == firstVisibleItem) {
                    return;
                }
                if (sRow != -1) {
                    loadingData(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        });
        // initLoadData requests nothing itself; pages are fetched from onScroll once the footer is
        // the last visible item.
        initLoadData();
    }

    private void initLoadData() {
        mLastItem = -1;
        sRow = 1;
        // Clearing mThread lets a new load start even while an old thread is still running, and
        // the generation bump makes that old thread's reply be ignored.
        mLoadGen++;
        mThread = null;
        if (mAdapter == null) {
            initMoreLayout();
            mAdapter = new LeaveApproveAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            // The footer is removed and rebuilt so the loading indicator shows again after the
            // handler removed it.
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    private void initMoreLayout() {
        mMoreLayout = new LinearLayout(mContext);
        // The minimum height of 60 px keeps the footer visible while the spinner lays out.
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);//设置出现的view居中显示
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);

        ProgressBar bar = new ProgressBar(mContext);
        bar.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(bar, mLoadingLayoutParams);

        TextView hintView = new TextView(mContext);
        hintView.setText("载入中...");
        mMoreLayout.addView(hintView, mLoadingLayoutParams);
        mListView.addFooterView(mMoreLayout);
    }

    private void loadingData(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        // Loads only when the last visible position reaches the end. For example, first 5 +
        // visible 6 = total 11, so the footer is on screen.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            Log.d(this.toString(), "开线程去下载网络数据");
            mLastItem = firstVisibleItem;
            // Only one request runs at a time; mLastItem is still updated, so the same position
            // will not retry.
            if (mThread != null && mThread.isAlive()) {
                return;
            }
            // Captured before the thread starts, so a reset during the request marks this reply as
            // stale.
            final int gen = mLoadGen;
            mThread = new Thread() {

                @Override
                public void run() {
                    try {
                        JSONObject parmsJson = new JSONObject();
                        parmsJson.put("sRow", sRow);
                        // eRow is inclusive, giving exactly PER_NUMS rows per page.
                        parmsJson.put("eRow", sRow + StaticParam.PER_NUMS - 1);
                        parmsJson.put("userid", StaticParam.USER_ID);
                        parmsJson.put("status", status);
                        JSONObject result = HttpComm.getData(method, parmsJson);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = gen;
                        msg.obj = result;
                        // On failure a message with what 0 is sent instead, and sRow does not
                        // move.
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.obtainMessage(0, gen, 0).sendToTarget();
                    }
                }
            };
            mThread.start();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Applies to both success and failure messages, since the catch block also tags its
            // message with gen.
            if (msg.arg1 != mLoadGen) {
                return;
            }
            // Null on the failure path, where obj is never set.
            jsonResult = (JSONObject) msg.obj;
            if (msg.what == 1) {
                try {
                    // A non-zero errorCode appends nothing and only removes the footer below.
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                        JSONArray jArray = jsonResult.getJSONArray("result");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject ob = jArray.getJSONObject(i);
                            LeaveApprove da = new LeaveApprove();
                            da.setReason(ob.getString("supply"));
                            da.setId(ob.getInt("id"));
                            da.setCreatetime(ob.getString("create_time"));
                            da.setName(ob.getString("user_name"));
                            da.setLeaveId(ob.getInt("leave_id"));
                            // contains compares using LeaveApprove's equals, so a row already
                            // present is not added twice.
                            if (!dlist.contains(da)) {
                                dlist.add(da);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Restores the scroll position where loading was triggered, so the list
                        // does not jump after notifyDataSetChanged.
                        mListView.setSelection(mLastItem);
                        // An empty list swaps in the empty-state text. sRow advances only when
                        // dlist holds rows, so the next request starts after the rows already
                        // fetched.
                        if (dlist.size() < 1) {
                            listViewNullText.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            sRow += StaticParam.PER_NUMS;
                            listViewNullText.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The footer is removed after every reply in this generation. Exceptions while
                    // parsing are swallowed, leaving the rows appended so far.
                    mListView.removeFooterView(mMoreLayout);
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                Log.e("", "数据加载失败，请确保网络、服务正常！");
                mListView.removeFooterView(mMoreLayout);
            }
            ;
        }
    };

    @Override
    protected void onResume() {
        // Reloads from row 1 only when rows are already shown, which happens after returning from
        // a detail screen. On the first resume the list is empty and the load from onCreate is
        // left alone.
        if (!dlist.isEmpty()) {
            initLoadData();
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

}
