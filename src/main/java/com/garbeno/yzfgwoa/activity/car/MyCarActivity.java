/*
 * Lists the current user's vehicle requests page by page and opens CarInfoActivity for a tapped
 * row. The scroll listener starts a background thread when the last row is visible. That thread
 * fetches one page from "myCarList" and posts it to a main-thread Handler, which merges the rows
 * into dlist and advances sRow. mLoadGen is a generation counter that each reload in initLoadData
 * bumps, so replies from threads started before a reload are discarded. onResume reloads from the
 * first row every time the screen comes back to the front.
 */
package com.garbeno.yzfgwoa.activity.car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.leave.LeaveAdapter;
import com.garbeno.yzfgwoa.bean.Leave;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarActivity extends Activity {
    private Context mContext;
    private ImageButton back_btn;
    private TextView tv_add;
    private TextView listViewNullText;
    /**
     * Read by the adapter and by item clicks; changed only on the main thread, in the handler and
     * in initLoadData.
     */
    private List<Leave> dlist = new ArrayList<Leave>(); // 用来存储获取的数据
    /**
     * First visible row when the last load was triggered; reset to -1 on reload so the next scroll
     * report differs and can trigger a load.
     */
    private int mLastItem = -1;
    /**
     * -1 means paging has not started, and onScroll then ignores scroll reports; initLoadData sets
     * it to 1.
     */
    private int sRow = -1; // 当前起始行
    private Thread mThread;
    /**
     * Generation of the current reload; loader threads capture it, and the handler drops any
     * message carrying an older value.
     */
    private int mLoadGen;
    private ListView mListView;
    private LeaveAdapter mAdapter;
    private LinearLayout mMoreLayout;
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    private JSONObject jsonResult;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() { // 刷新屏幕
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 != mLoadGen) {
                        break; // result of a load started before the last reload
                    }
                    jsonResult = (JSONObject) msg.obj;
                    try {
                        // A null result or a non-zero errorCode takes the else branch.
                        if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                            JSONArray jArray = jsonResult.getJSONArray("result");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                Leave docDate = new Leave();
                                docDate.setDate(jObj.getString("usedate"));
                                docDate.setCreatetime(jObj.getString("create_time"));
                                docDate.setId(jObj.getInt("id"));
                                docDate.setReason(jObj.getString("usereason"));
                                docDate.setState(jObj.getString("status_name"));
                                // contains relies on Leave's equals, so what counts as a duplicate
                                // is whatever that method compares.
                                if (!dlist.contains(docDate)) { // 检测重复数据
                                    dlist.add(docDate); // 添加到集合
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // mLastItem holds the first visible row at the time of the trigger, so
                            // the list returns there after the refresh.
                            mListView.setSelection(mLastItem); // 刷新后跳到当前索引位置
                            if (dlist.size() < 1) { // 若集合为空
                                listViewNullText.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                // sRow moves on by one page whenever the list holds any row, even
                                // if this page added none. For example, with a page size of 10 the
                                // first reply moves sRow from 1 to 11, and the next request asks
                                // for rows 11 to 20.
                                sRow += StaticParam.PER_NUMS;
                                listViewNullText.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                            // The footer is added only in initLoadData, so after the first reply,
                            // later page loads run without a loading row.
                            mListView.removeFooterView(mMoreLayout); // 移除显示“正在载入”状态
                        } else {
                            mListView.removeFooterView(mMoreLayout); // 移除显示“正在载入”状态
                            if (dlist.size() < 1) {
                                listViewNullText.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }
                            Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        Log.e("", e.toString());
                    } catch (Exception e) {
                        Log.e("", e.toString());
                    }
                    break;
                // The loader thread sends what 0 when its request fails.
                default:
                    // Stale failures are ignored just like stale results; a current one only
                    // removes the footer and toasts, leaving sRow unchanged so the next trigger
                    // asks for the same page again.
                    if (msg.arg1 != mLoadGen) break;
                    mListView.removeFooterView(mMoreLayout);
                    Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                    Log.e("", "数据加载失败，请确保网络、服务正常！");
                    break;
            }
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        // Uses the activity_myleave layout; initView replaces its title text.
        setContentView(R.layout.activity_myleave);
        mContext = this;
        initView();
    }

    private void initView() {
        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCarActivity.this.finish();
            }
        });
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A role string containing any of the three leader role names opens the leader
                // form; every other role gets the regular form.
                if (StaticParam.USER_ROLE.indexOf("部门主管") > -1 || StaticParam.USER_ROLE.indexOf("委领导") > -1 || StaticParam.USER_ROLE.indexOf("镇领导") > -1) {
                    startActivity(new Intent(mContext, SaveCarLeaderActivity.class));
                } else {
                    startActivity(new Intent(mContext, SaveCarActivity.class));
                }
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("用车管理");
        initListView();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // The position indexes dlist directly, which holds because the list has no header
                // and its footer is not selectable.
                intent.putExtra("id", dlist.get(position).getId());
                intent.setClass(mContext, CarInfoActivity.class);
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Acts only when the first visible row has changed since the last trigger and
                // paging has started.
                if (mLastItem != firstVisibleItem) {
                    if (sRow != -1) {
                        loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }
        });
        // This first reload runs from onCreate; onResume calls initLoadData again, starting a
        // newer generation.
        initLoadData();
    }

    /**
     * Resets paging to row 1, clears the rows and re-creates the loading footer. Dropping mThread
     * lets a fresh loader start at once even if an older one is still running; the older thread's
     * reply is then discarded by the generation check.
     */
    private void initLoadData() {
        mLastItem = -1;
        mLoadGen++;
        mThread = null;
        sRow = 1;
        if (mAdapter == null) {
            // On first use the footer is added before setAdapter, the order older ListView
            // versions require for footers.
            initMoreLayout();
            mAdapter = new LeaveAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    private void initMoreLayout() {
        mMoreLayout = new LinearLayout(mContext);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);
        ProgressBar bar = new ProgressBar(mContext);
        bar.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(bar, mLoadingLayoutParams);
        TextView more = new TextView(mContext);
        more.setText("载入中...");
        mMoreLayout.addView(more, mLoadingLayoutParams);
        // Added with isSelectable false, so the footer takes no item clicks.
        mListView.addFooterView(mMoreLayout, null, false);
    }

    private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A load is considered only when the last adapter row, footer included, is visible. An
        // empty list showing just the footer matches: first 0 plus visible 1 equals total 1, which
        // starts the first page.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            Log.d(toString(), "开线程去下载网络数据");
            mLastItem = firstVisibleItem;
            // At most one loader thread per reload runs at a time. Triggers that arrive while it
            // is alive are dropped, not queued.
            if (mThread == null || !mThread.isAlive()) {
                // Captured on the main thread so the reply carries the generation this thread was
                // started in.
                final int gen = mLoadGen;
                mThread = new Thread() {
                    public void run() {
                        try {
                            JSONObject j = new JSONObject();
                            j.put("sRow", sRow);
                            // eRow is inclusive, so rows sRow through sRow+PER_NUMS-1 form one
                            // page; sRow is read here on the worker thread while the handler
                            // changes it on the main thread.
                            j.put("eRow", sRow + StaticParam.PER_NUMS - 1);
                            j.put("userid", StaticParam.USER_ID);
                            // The result travels in the message and is read in the handler.
                            Message m = new Message();
                            m.what = 1;
                            m.arg1 = gen;
                            // HttpComm.getData blocks this worker thread; whatever it returns,
                            // null included, goes to the handler as a what 1 message.
                            m.obj = HttpComm.getData("myCarList", j);
                            handler.sendMessage(m);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception, whether from building the JSON or from the request,
                            // becomes a what 0 message tagged with the same generation.
                            handler.sendMessage(handler.obtainMessage(0, gen, 0));
                        }
                    }
                };
                mThread.start();
            }
        }
    }

    @Override
    protected void onResume() {
        // Resets visibility to the list before reloading, since an earlier empty result may have
        // swapped in the empty-text view.
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        initLoadData();
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

}
