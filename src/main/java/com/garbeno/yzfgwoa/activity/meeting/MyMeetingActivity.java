/*
 * Shows the current user's meeting room applications as a list that loads page by page from the
 * server and starts again from the first row each time the activity resumes. A scroll listener
 * notices when the last item (at first only the loading footer) is on screen and starts a worker
 * thread that requests rows from sRow onward through HttpComm. The thread stores the reply in
 * jsonResult and posts a message tagged with the start row it asked for. On the main thread, the
 * Handler ignores replies whose tag no longer matches sRow, parses the rows with Gson into dlist
 * and advances sRow.
 */
package com.garbeno.yzfgwoa.activity.meeting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.meet.MeetingApproveAdapter;
import com.garbeno.yzfgwoa.bean.MeetingApprove;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class MyMeetingActivity extends Activity {


    private Context mContext;


    /****************定义控件*****************/
    /**
     * ListView
     */
    private ListView mListView;

    /**
     * 更多布局
     */
    private LinearLayout mMoreLayout;

    /**
     * 列表控件为空时显示的对象
     */
    private TextView listViewNullText;

    /**
     * 更多布局的布局参数
     */
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private ProgressDialog progressDialog;


    /*************定义临时变量**********************/
    /**
     * 列表适配器
     */
    private MeetingApproveAdapter mAdapter;

    /**
     * 接口的返回对象
     */
    private Call call;
    /**
     * Worker running the current request; a new one is started only when this is null or no longer
     * alive, so repeated scroll events do not start a second fetch while one runs.
     */
    private Thread mThread;

    /**
     * 和服务器交互后的公共协议实体
     */
    private JSONObject jsonResult;


    /**
     * The adapter shares this list, so it is cleared and filled in place, each time followed by
     * notifyDataSetChanged.
     */
    private List<MeetingApprove.resultMeet> dlist = new ArrayList<MeetingApprove.resultMeet>();
    private int pageNum = 1;
    /**
     * firstVisibleItem at the moment a load was triggered, or -1 after a reset; the scroll
     * listener skips this position so one scroll position does not trigger repeated loads.
     */
    private int mLastItem = -1;
    private ImageButton back_btn;
    private MeetingApprove meetingApprove;


    private TextView tv_add;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply tagged with a start row other than sRow is stale, for example one requested
            // before onResume reset sRow to 1, and its rows are dropped. If it came from the
            // thread still held in mThread, the slot and mLastItem are cleared and the list is
            // laid out again so the scroll callback can start a load for the current sRow.
            if (msg.arg1 != sRow) {
                if (msg.obj == mThread) {
                    mThread = null;
                    mLastItem = -1;
                    mListView.requestLayout();
                }
                return;
            }
            switch (msg.what) {
                case 1:
                    try {
                        // Only errorCode 0 counts as success; any other reply just removes the
                        // footer, and a missing key or bad JSON lands in the catch, which also
                        // shows the failure toast.
                        if (null != jsonResult && jsonResult.getInt("errorCode") == 0) {
                            JSONObject result = jsonResult.getJSONObject("result");
                            JSONArray jsonArray = result.getJSONArray("rows");
                            List<MeetingApprove.resultMeet> list = new Gson().fromJson(
                                    jsonArray.toString(), new TypeToken<List<MeetingApprove.resultMeet>>() {
                                    }.getType());
                            /**
                             * 如果是第一次加载数据，就清空之前的数据。如果不是。就是向后追加数据
                             */
                            if (sRow == 1) {
                                // A reply for row 1 replaces the whole list, and any later page is
                                // appended after the rows already shown.
                                dlist.clear();
                                dlist.addAll(list);
                            } else {
                                dlist.addAll(list);
                            }

                            mAdapter.notifyDataSetChanged();

                            mListView.setSelection(mLastItem);

                            if (dlist.size() < 1) {
                                listViewNullText.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                // The start row moves on only when rows are shown; for example,
                                // with PER_NUMS of 10 the reply for rows 1 to 10 makes sRow 11, so
                                // the next request asks for 11 to 20. With an empty list sRow
                                // stays 1.
                                sRow += StaticParam.PER_NUMS;
                                listViewNullText.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }

                            // The footer goes after every reply, so from then on a load triggers
                            // when the last real row comes into view.
                            mListView.removeFooterView(mMoreLayout);
                        } else {
                            mListView.removeFooterView(mMoreLayout);
                        }

                    } catch (Exception e) {
                        mListView.removeFooterView(mMoreLayout);
                        Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                // what 0 is posted by the worker when building the request or the HTTP call threw.
                default:
                    mListView.removeFooterView(mMoreLayout);
                    Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG)
                            .show();
                    Log.e("", "数据加载失败，请确保网络、服务正常！");
                    break;
            }
        }
    };


    /**
     * Start row (1-based) of the next page to request and the tag each reply must match; -1 until
     * initLoadData first runs, which keeps the scroll listener from loading earlier.
     */
    private int sRow = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_myleave);
        this.mContext = this;
        // 加载控件
        initView();


    }


    private void initView() {

        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
        back_btn = (ImageButton) findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, MeetingScheduleActivity.class);
                startActivity(intent);
            }
        });


        TextView top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("我的会议室申请");

        initListView();


    }


    /**
     * 初始化ListView中的数据。
     */
    private void initListView() {

        mListView = (ListView) findViewById(R.id.listView_doc);


        // position indexes dlist directly, since there is no header and the footer is not
        // selectable; the row is passed to MeetingInfoActivity as JSON under "data".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("data", new Gson().toJson(dlist.get(position)));
                intent.setClass(mContext, MeetingInfoActivity.class);
                startActivity(intent);
            }
        });


        // 给listview添加滚动事件
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (mLastItem != firstVisibleItem && sRow != -1) {
                    loadingData(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        });

        initLoadData();
    }

    /**
     * Resets paging to row 1 and empties the list while showing a fresh loading footer, without
     * sending a request. With only the footer in the list, the next onScroll sees first 0 +
     * visible 1 == total 1 and mLastItem -1 != 0, so loadingData starts the first fetch. Runs from
     * initListView and again on every onResume.
     */
    private void initLoadData() {
        mLastItem = -1;
        sRow = 1;
        // 判断adapter是否存在，以及adapter是否已经加了
        if (mAdapter == null) {
            // On first use the footer is added before setAdapter, which older ListView versions
            // require for footers.
            initMoreLayout();
            mAdapter = new MeetingApproveAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            // A footer left attached from an earlier reset is removed before a new one is built,
            // so the list holds one footer.
            mListView.removeFooterView(mMoreLayout);
            // 第二次重新显示，从服务器下载网络数据，必须先初始化
            initMoreLayout();
        }
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        // 将ListView从开始状态激活
        mListView.setSelection(1);
    }

    /**
     * 初始化更多的布局
     */
    private void initMoreLayout() {
        // 创建加载更多布局
        mMoreLayout = new LinearLayout(mContext);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);
        // 创建圆形进度条
        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(progressBar, mLoadingLayoutParams);
        // 创建文本内容
        TextView loadText = new TextView(mContext);
        loadText.setText("载入中...");
        mMoreLayout.addView(loadText, mLoadingLayoutParams);

        mListView.addFooterView(mMoreLayout, null, false);
    }

    /**
     * 加载数据
     * <p/>
     * param firstVisibleItem param visibleItemCount param totalItemCount
     */
    private void loadingData(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        // 最后一行的顺序==总数
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            // Reached only when the last item, the footer while attached, is visible; for example
            // first 5 + visible 5 == total 10.
            Log.d(toString(), "开线程去下载网络数据");
            // Recorded even if a thread is still running, so further callbacks at this position
            // are ignored.
            mLastItem = firstVisibleItem;
            if (null == mThread || !mThread.isAlive()) {
                mThread = new Thread() {
                    @Override
                    public void run() {
                        // sRow is read once so the request and the reply tag agree even if the
                        // main thread changes sRow meanwhile.
                        int reqRow = sRow;
                        try {
                            JSONObject jsdata = new JSONObject();
                            jsdata.put("sRow", reqRow);
                            // eRow is inclusive, so a page covers PER_NUMS rows starting at
                            // reqRow.
                            jsdata.put("eRow", reqRow + StaticParam.PER_NUMS - 1);
                            jsdata.put("userid", StaticParam.USER_ID);

                            // jsonResult is written here on the worker thread and read by the
                            // handler on the main thread once the message arrives.
                            jsonResult = HttpComm.getData("getMyUse", jsdata);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = reqRow;
                            // The thread itself goes in obj so the handler can tell whether a
                            // stale reply came from the thread held in mThread.
                            msg.obj = this;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Failure replies carry the same row tag, so stale failures are
                            // ignored too.
                            handler.sendMessage(handler.obtainMessage(0, reqRow, 0, this));
                        }
                    }
                };
                mThread.start();

            }
        }
    }


    @Override
    protected void onResume() {
        // Shows the list again before reloading, since an earlier empty result may have hidden it.
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        initLoadData();
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

}
