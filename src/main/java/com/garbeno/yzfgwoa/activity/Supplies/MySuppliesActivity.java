/*
 * Shows the signed-in user's supply requests as a paged list and loads each page from the server
 * on a worker thread. Each reply reaches the main thread through the handler, which adds the new
 * rows. A scroll that brings the end of the list into view calls loadingData, which requests rows
 * sRow through sRow+PER_NUMS-1. Each request is stamped with mLoadId so that replies from an
 * earlier load are dropped. initLoadData resets paging, clears the rows and re-adds the loading
 * footer; it runs at creation and again on every onResume. The add button opens one of two request
 * forms depending on the user's role, and tapping a row opens its detail screen with the row's id.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import org.json.JSONObject;

public class MySuppliesActivity extends Activity {

    private Context mContext;
    private LeaveAdapter mAdapter;
    private ListView mListView;
    private ImageButton back_btn;
    private JSONObject jsonResult;
    /**
     * The same list instance is handed to LeaveAdapter, so changes here show up after
     * notifyDataSetChanged; the handler appends to it and initLoadData clears it.
     */
    private List<Leave> dlist = new ArrayList();

    /**
     * Holds firstVisibleItem from the last scroll that reached the end; onScroll ignores events at
     * that same position, and the handler scrolls back to it after adding rows.
     */
    private int mLastItem = -1;//上一页最后一条索引
    /**
     * Advances by PER_NUMS only when a reply is handled and the list is non-empty afterwards;
     * while it is -1, scrolling never loads.
     */
    private int sRow = -1;//请求起始行，-1 表示尚未初始化
    private Thread mThread;//异步线程
    /**
     * Incremented by each initLoadData; worker threads copy it and the handler ignores any message
     * whose arg1 no longer matches, so a reload discards replies still in flight.
     */
    private int mLoadId;//当前加载批次

    /* 布局样式对象 */
    private LinearLayout mMoreLayout;
    private final LinearLayout.LayoutParams mLoadingLayoutParams =
            new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Runs on the main thread. A "what" of 1 means the worker finished a request and passed the
     * reply in the message, so the list and views can be touched here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Only the worker's catch sends a what other than 1 (it sends 0); messages from an
            // older load match neither branch and are dropped.
            if (msg.what != 1 && msg.arg1 == mLoadId) {
                // http请求未连接
                mListView.removeFooterView(mMoreLayout);
                Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                Log.e("", "数据加载失败，请确保网络、服务正常！");
            } else if (msg.arg1 == mLoadId) {
                try {
                    jsonResult = (JSONObject) msg.obj;
                    // A null reply or a non-zero errorCode is treated as the end of the data: the
                    // footer goes away and sRow stays put. A reply without errorCode throws and is
                    // swallowed below.
                    if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
                        // 提示没有更多数据
                        mListView.removeFooterView(mMoreLayout);
                    } else {
                        JSONArray array = jsonResult.getJSONArray("result");
                        JSONObject jsonObject;
                        Leave leave;
                        for (int i = 0; i < array.length(); i++) {
                            jsonObject = array.getJSONObject(i);
                            leave = new Leave();
                            leave.setCreatetime(jsonObject.getString("create_time"));
                            leave.setId(jsonObject.getInt("id"));
                            leave.setReason(jsonObject.getString("supply"));
                            leave.setState(jsonObject.getString("status_name"));

                            // Whether a row is skipped as a duplicate depends entirely on
                            // Leave.equals.
                            if (!dlist.contains(leave))
                                dlist.add(leave);
                        }

                        // 更新数据集
                        mAdapter.notifyDataSetChanged();
                        // 设置上一页最后一条索引位置
                        mListView.setSelection(mLastItem);
                        // With the default sRow of 1 and a PER_NUMS of 10, the first request asks
                        // for rows 1–10, and a non-empty list moves sRow to 11 for the next one.
                        if (dlist.size() < 1) {
                            listViewNullText.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            // 记录下次加载的起始行
                            sRow = sRow + StaticParam.PER_NUMS;
                            listViewNullText.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        // 移除foot view
                        mListView.removeFooterView(mMoreLayout);
                    }
                } catch (Exception e) {
                    // 数据加载失败
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_myleave);
        mContext = this;
        initView();
    }

    private TextView listViewNullText, tv_add;

    private void initView() {
        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Substring match on the role text, so any role string containing one of the three
                // titles opens the leader form; USER_ROLE must not be null or indexOf throws.
                if (StaticParam.USER_ROLE.indexOf("部门主管") > -1
                        || StaticParam.USER_ROLE.indexOf("委领导") > -1
                        || StaticParam.USER_ROLE.indexOf("镇领导") > -1) {
                    Intent intent = new Intent(mContext, SaveSuppliesLeaderActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, SaveSuppliesActivity.class);
                    startActivity(intent);
                }
            }
        });
        TextView titleText = (TextView) findViewById(R.id.top_title);
        titleText.setText("耗材管理");
        initListView();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                    long arg3) {
                Intent intent = new Intent();

                // The footer counts as a position after the data rows, so tapping the loading
                // footer gives a position equal to dlist.size() and is ignored.
                if (arg2 >= dlist.size()) {
                    return;
                }
                intent.putExtra("id", dlist.get(arg2).getId());
                intent.setClass(mContext, SuppliesInfoActivity.class);
                startActivity(intent);

            }
        });

        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Layout passes can repeat the same firstVisibleItem; skipping them keeps one
                // end-of-list position from firing repeated loads.
                if (mLastItem == firstVisibleItem) {
                } else {
                    if (sRow != -1) {
                        loadingData(view, firstVisibleItem, visibleItemCount,
                                totalItemCount);
                    }
                }
            }
        });

        initLoadData();
    }

    /**
     * Runs from initListView and again from onResume, so opening the screen bumps mLoadId twice,
     * and any reply belonging to the first value is discarded.
     */
    private void initLoadData() {
        mLastItem = -1;// 上一页最后一条数索引为-1
        sRow = 1;//从第一行开始加载
        mLoadId++;
        // Dropping the reference lets loadingData start a fresh request right away even if an
        // older thread is still running; that thread's reply is filtered out by load id.
        mThread = null;
        // On the first call the footer must be added before setAdapter; on later calls the old
        // footer is removed before a new one replaces the mMoreLayout reference.
        if (mAdapter == null) {
            initMoreLayout();//设置底部加载中
            mAdapter = new LeaveAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();//设置底部加载中
        }
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    /**
     * 初始化 more layout 布局样式
     */
    private void initMoreLayout() {
        // Builds a new view each call, so the caller must remove the previous footer first while
        // mMoreLayout still points to it.
        mMoreLayout = new LinearLayout(mContext);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);

        ProgressBar mProgressBar = new ProgressBar(mContext);
        mProgressBar.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(mProgressBar, mLoadingLayoutParams);

        TextView mTextView = new TextView(mContext);
        mTextView.setText("载入中...");
        mMoreLayout.addView(mTextView, mLoadingLayoutParams);

        mListView.addFooterView(mMoreLayout);
    }

    /**
     * 加载数据
     */
    private void loadingData(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        // The end of the list is visible: e.g. firstVisibleItem 5 plus 6 visible rows equals a
        // total of 11. The total includes the footer.
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            Log.d(this.toString(), "开线程去下载网络数据");
            // Recorded even when a request is already running, so scrolling again at this position
            // will not retry.
            mLastItem = firstVisibleItem;
            // At most one request of the current load runs at a time. Scroll events during a
            // running request start nothing.
            if (mThread == null || !mThread.isAlive()) {
                final int loadId = mLoadId;
                mThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject job = new JSONObject();
                            job.put("sRow", sRow);
                            // The row range is inclusive: sRow 1 and PER_NUMS 10 request rows 1
                            // through 10.
                            job.put("eRow", sRow+StaticParam.PER_NUMS-1);
                            job.put("userid", StaticParam.USER_ID);
                            // The result travels in the message and is read by the handler on the
                            // main thread.
                            JSONObject result = HttpComm.getData("mySupplyList", job);
                            // 发送消息，通知handler在主线程中更新UI
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = loadId;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Signals failure with what 0 and this request's load id, which the
                            // handler turns into a toast and removes the footer.
                            handler.sendMessage(handler.obtainMessage(0, loadId, 0));
                        }
                    }
                };
                mThread.start();
            }
        }
    }

    @Override
    protected void onResume() {
        // Each return to this screen, such as after submitting a new request, restarts the list
        // from the first row.
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        initLoadData();
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

}
