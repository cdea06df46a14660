/*
 * Shows a paged list of approval records filtered by a status code. Each page is fetched on a
 * worker thread and the reply is handed back to the main thread through a Handler. initLoadData
 * resets the paging state and bumps a generation counter. The scroll listener then calls
 * loadingData when the end of the list comes into view, and that requests rows sRow through sRow +
 * PER_NUMS - 1. The handler drops replies tagged with an older generation, appends new records,
 * advances sRow and removes the loading footer.
 */
package com.garbeno.yzfgwoa.activity.CC;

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

public class CCApproveActivity extends Activity implements PopupWindow.OnDismissListener
{

    private Context mContext;

    /**
     * Status filter sent with every page request: "1" pending, "2" passed, "3" rejected, as set in
     * OnclickTestListener. It also decides which screen a row tap opens.
     */
    private String status = "1";

    private ListView mListView;
    private LeaveApproveAdapter mAdapter;

    private ImageButton back_btn, top_text;
    private TextView top_title, listViewNullText;

    private LeavePopupWindow leavePopupWindow;


    /**
     * Backing list shared with the adapter. Only main-thread code (initLoadData and the handler)
     * changes it, and row taps index into it by position.
     */
    private List<LeaveApprove> dlist = new ArrayList<>();

    /**
     * 加载进度布局
     */
    private LinearLayout mMoreLayout;

    /**
     * 上次触发加载时的第一个可见项
     */
    private int mLastItem = -1;
    /**
     * 起始标示
     */
    private int sRow = -1;

    /**
     * 加载进度布局的布局参数
     */
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


    /**
     * Worker fetching the current page. A new one is started only when this is null or has
     * finished, so at most one request runs per generation.
     */
    private Thread mThread;

    /**
     * Counts list reloads; a reply tagged with an older count belongs to an earlier load.
     */
    private int mLoadGen = 0;

    /**
     * initView builds the list and starts the first load, and the popup is created afterwards in
     * initUI, which is why OnPopwindow tolerates a null popup.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_leaveapprove);
        mContext = this;
        initView();
        initUI();
    }

    private void initView()
    {
        top_title = findViewById(R.id.top_title);
        top_title.setText("待审批");
        listViewNullText = findViewById(R.id.listview_nulltext);

        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        top_text = findViewById(R.id.top_text);
        top_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OnPopwindow();
            }
        });

        initListView();
    }

    private void initUI()
    {
        leavePopupWindow = new LeavePopupWindow(this, false);

        leavePopupWindow.setOnDismissListener(this);

    }

    /**
     * Shows the filter popup as a drop-down under the top_text button, shifted 10 pixels to the
     * right.
     */
    private void OnPopwindow()
    {
        if (leavePopupWindow == null)
        {
            return;
        }
        int[] location = new int[2];

        View view = this.findViewById(R.id.top_text);
        if (view != null)
        {
            view.getLocationOnScreen(location);
        }

        leavePopupWindow.setAnimationStyle(R.style.AnimationPreview);
        leavePopupWindow.showAsDropDown(view, 10, 0);
    }


    /**
     * 弹窗选项点击监听
     */
    public void OnclickTestListener(View v)
    {
        // Each matching branch sets the title and status, except layoutSeclect4, which only opens
        // MyCCActivity and leaves status as it was. After the switch, every click whatever its id
        // clears the list and reloads with the current status.
        switch (v.getId())
        {
            case R.id.layoutSeclect1:
                //待审批
                top_title.setText("待审批");
                status = "1";
                break;
            case R.id.layoutSeclect2:
                //审批通过
                top_title.setText("已通过");
                status = "2";
                break;
            case R.id.layoutSeclect3:
                //已驳回
                top_title.setText("已驳回");
                status = "3";
                break;
            case R.id.layoutSeclect4:
                //我发起的流程
                startActivity(new Intent(mContext, MyCCActivity.class));
                break;
        }
        // Undoes the empty-state view a previous load may have shown, so the new load's footer and
        // rows can be seen.
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        initLoadData();

        if (leavePopupWindow != null)
        {
            leavePopupWindow.dismiss();
        }
    }

    /**
     * POPWindows 销毁事件
     */
    @Override
    public void onDismiss()
    {
        if (leavePopupWindow != null)
        {
            leavePopupWindow.dismiss();
        }
    }


    /**
     * Wires row taps and scroll-driven paging, then starts the first load. The listeners are
     * attached before initLoadData sets the adapter, so scroll callbacks from then on reach the
     * paging check.
     */
    private void initListView()
    {
        mListView = findViewById(R.id.listView_doc);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions at or past dlist.size() belong to the loading footer, which has no
                // record behind it.
                if (position >= dlist.size())
                {
                    return;
                }
                Intent intent = new Intent();
                // Pending records open the approval screen with both the record id and the leave
                // id. Passed or rejected records open the detail screen with only the leave id,
                // passed under the key "id".
                if ("1".equals(status))
                {
                    intent.putExtra("id", dlist.get(position).getId());
                    intent.putExtra("leaveId", dlist.get(position).getLeaveId());
                    intent.setClass(mContext, CCApproveInfoActivity.class);
                }
                else
                {
                    intent.putExtra("id", dlist.get(position).getLeaveId());
                    intent.setClass(mContext, CCInfoActivity.class);
                }
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // sRow is -1 until initLoadData runs, which blocks loads before the list is set
                // up. Comparing with mLastItem keeps repeated onScroll calls at the same position
                // from starting another load.
                if (mLastItem != firstVisibleItem && sRow != -1)
                {
                    loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        initLoadData();
    }

    /**
     * Restarts paging from row 1 for the current status. Incrementing mLoadGen makes the handler
     * ignore replies from any request still in flight. Nulling mThread lets a new request start
     * without waiting for that older thread to end.
     */
    private void initLoadData()
    {
        mLastItem = -1;
        sRow = 1;
        mLoadGen++;
        mThread = null;
        if (mAdapter == null)
        {
            initMoreLayout();
            mAdapter = new LeaveApproveAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        }
        else
        {
            // The old footer must go before initMoreLayout replaces mMoreLayout, or it could no
            // longer be removed by reference.
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    /**
     * Builds a fresh footer with a spinner and a loading caption and attaches it to the list. Both
     * children share mLoadingLayoutParams.
     */
    private void initMoreLayout()
    {
        mMoreLayout = new LinearLayout(mContext);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);

        ProgressBar mProgressBar = new ProgressBar(mContext);
        mProgressBar.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(mProgressBar, mLoadingLayoutParams);

        TextView mTipTxt = new TextView(mContext);
        mTipTxt.setText("载入中...");
        mMoreLayout.addView(mTipTxt, mLoadingLayoutParams);
        // 监听底部，实现分页
        mListView.addFooterView(mMoreLayout);
    }

    private JSONObject jsonResult;
    /**
     * Created on the main thread, so messages sent from the worker are handled there, where views
     * may be touched. what is 1 for a finished request and 0 for one that threw, and arg1 carries
     * the generation the request started under.
     */
    private Handler handler = new Handler()
    {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            // A reply from before the latest initLoadData belongs to a list that has since been
            // cleared. Applying it would mix records of another status into the new list.
            if (msg.arg1 != mLoadGen)
            {
                return;
            }
            if (msg.what == 1)
            {
                jsonResult = (JSONObject) msg.obj;
                try
                {
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0)
                    {
                        JSONArray arr = jsonResult.getJSONArray("result");
                        JSONObject json;
                        for (int i = 0; i < arr.length(); i++)
                        {
                            json = arr.getJSONObject(i);
                            LeaveApprove leaveApprove = new LeaveApprove();
                            leaveApprove.setReason(json.getString("title"));
                            leaveApprove.setId(json.getInt("id"));
                            leaveApprove.setLeaveId(json.getInt("leave_id"));
                            leaveApprove.setType(json.getString("l_type_name"));
                            leaveApprove.setCreatetime(json.getString("create_time"));
                            leaveApprove.setName(json.getString("user_name"));
                            // Skips a record the list already holds, as judged by LeaveApprove's
                            // equals, so a page fetched twice does not add duplicates.
                            if (!dlist.contains(leaveApprove))
                            {
                                dlist.add(leaveApprove);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Scrolls back to the row that was first visible when this page was
                        // requested, so the appended rows appear below it.
                        mListView.setSelection(mLastItem);
                        // An empty list after a successful reply means no records match the
                        // status. In that case sRow is left unchanged.
                        if (dlist.size() < 1)
                        {
                            listViewNullText.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        else
                        {
                            // Advances only when the list holds records. For a PER_NUMS of 10,
                            // sRow goes 1 → 11 → 21, so the second request asks for rows 11 to 20.
                            sRow = sRow + StaticParam.PER_NUMS;// 每次滑动自动加PER_NUMS条
                            listViewNullText.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        mListView.removeFooterView(mMoreLayout);// 每次请求数据都要必须将mMoreLayout这个FootView移除出去
                    }
                    else
                    {
                        mListView.removeFooterView(mMoreLayout);// 每次请求数据都要必须将mMoreLayout这个FootView移除出去
                    }
                }
                catch (Exception localException)
                {
                }
            }
            else
            {
                // what is 0 here: building the request or the request itself threw on the worker
                // thread.
                mListView.removeFooterView(mMoreLayout);
                Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                Log.e("", "数据加载失败，请确保网络、服务正常！");
            }
        }
    };

    /**
     * Starts a page request once the scroll position reaches the end of the adapter, footer
     * included. Example: firstVisibleItem 5 with 6 visible rows out of 11 gives 5 + 6 = 11, so a
     * load starts, while at firstVisibleItem 4 it does not.
     */
    private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // 判断是否滚动到底部
        if (visibleItemCount + firstVisibleItem == totalItemCount)
        {
            Log.d(toString(), "开线程去下载网络数据");
            // Recorded even when a request is already running, so the next onScroll at this
            // position is ignored and the handler can scroll back here.
            mLastItem = firstVisibleItem;

            if (mThread == null || !mThread.isAlive())
            {
                // Captures the generation now. The worker tags its reply with it, so the handler
                // can tell whether initLoadData ran in the meantime.
                final int gen = mLoadGen;
                mThread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("sRow", sRow);
                            // Inclusive end row: with sRow 1 and a PER_NUMS of 10 this asks for
                            // rows 1 to 10.
                            jsonParam.put("eRow", sRow + StaticParam.PER_NUMS - 1);
                            jsonParam.put("userid", StaticParam.USER_ID);
                            jsonParam.put("status", status);
                            jsonParam.put("type", "2");
                            // The result travels in the message, and the handler reads it on the
                            // main thread. If building the request or the request itself throws,
                            // a failure message is sent instead.
                            JSONObject result = HttpComm.getData("leaveExamineList", jsonParam);
                            // 将获取到的数据存入到Message中,标识符为1
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = gen;
                            msg.obj = result;
                            // 通过handler来传递msg
                            handler.sendMessage(msg);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            handler.sendMessage(handler.obtainMessage(0, gen, 0));
                        }
                    }
                };
                mThread.start();
            }
        }
    }

    @Override
    protected void onResume()
    {
        // Refreshes only when rows are already shown, as on return from a detail screen. On the
        // first resume the list is still empty and onCreate has already started loading.
        if (!dlist.isEmpty())
        {
            initLoadData();
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
