/*
 * Lists the current user's own leave requests page by page and opens LeaveInfoActivity with the
 * tapped row's id. Each reload goes through initLoadData, which resets paging, bumps the load
 * generation and adds a loading footer. Scrolling to the end then starts a background thread that
 * fetches the next PER_NUMS rows and posts the result to the handler. The handler drops results
 * from an older generation, appends new rows, advances sRow and removes the footer. The add button
 * opens the leader or the regular leave form depending on the user's role.
 */
package com.garbeno.yzfgwoa.activity.leave;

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
import org.json.JSONObject;

public class MyLeaveActivity extends Activity {
    /**
     * 和服务器交互所需参数
     */
    private List<Leave> dlist = new ArrayList<Leave>();
    /**
     * Last response handed over by the fetch thread; read only in the handler.
     */
    private JSONObject jsonResult;
    private Thread mThread;
    /**
     * Load generation: each reload increments it, and each fetch tags its messages with the value
     * it started under, so replies from before a reload are ignored.
     */
    private int mLoadGen;
    /**
     * firstVisibleItem at the last end-of-list trigger; onScroll skips repeats of this position
     * and the handler scrolls back to it after adding rows.
     */
    private int mLastItem = -1;
    /**
     * First row of the next page, counted from 1; stays -1 until the first initLoadData so
     * onScroll does nothing before setup.
     */
    private int sRow = -1;
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    private LeaveAdapter mAdapter;
    private ListView mListView;
    private TextView listViewNullText;
    private LinearLayout mMoreLayout;
    private Context mContext;
    private ImageButton back_btn;
    private TextView tv_add;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        this.setContentView(R.layout.activity_myleave);
        mContext = MyLeaveActivity.this;
        initView();
    }

    private void initView() {
        listViewNullText = (TextView) this
                .findViewById(R.id.listview_nulltext);
        back_btn = (ImageButton) this.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_add = (TextView)this.findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role check by substring: a USER_ROLE containing any of these three names opens
                // the leader form, any other role opens the regular form.
                if (StaticParam.USER_ROLE.indexOf("部门主管")>-1||StaticParam.USER_ROLE.indexOf("委领导")>-1||StaticParam.USER_ROLE.indexOf("镇领导")>-1){
                   startActivity(new Intent(mContext,SaveLeaveLeaderActivity.class));
                }else{
                    startActivity(new Intent(mContext,SaveLeaveActivity.class));
                }
            }
        });

        initListView();
    }

    private void initListView() {
        mListView = (ListView) this.findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 加载项点击事件
             * @param parent the AdapterView where the click happened
             * @param view the view within the AdapterView that was clicked (this
             * will be a view provided by the adapter)
             * @param position the position of the view in the adapter
             * @param id
             */
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions at or past dlist.size() belong to the loading footer, which has no
                // leave to open.
                if (position >= dlist.size())
                    return;
                Intent intent = new Intent();
                // LeaveInfoActivity reads this back with getInt("id").
                intent.putExtra("id",dlist.get(position).getId());
                intent.setClass(mContext, LeaveInfoActivity.class);
                startActivity(intent);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * 滚动状态改变时调用
             * @param view
             * @param scrollState
             */

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            /**
             * 当滚动时调用
             * @param firstVisibleItem
             * @param visibleItemCount
             * @param totalItemCount
             */

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Repeated callbacks at the same first visible position, and any before
                // initLoadData has set sRow, are ignored.
                if (mLastItem == firstVisibleItem || sRow == -1)
                    return;
                loadingData(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        });

        // 初始化加载数据
        initLoadData();
    }

    private void initLoadData() {
        // Resetting to -1 lets the next onScroll at position 0 pass the repeat check; with only
        // the footer in the list, 0 + 1 == 1 total item, which starts the first page fetch.
        mLastItem = -1;
        mLoadGen++;
        // Dropping the reference lets a new fetch start even while a thread from before the reload
        // is still running; that thread's reply is discarded by the generation check.
        mThread = null;
        sRow = 1;
        if (mAdapter == null) {
            initMoreLayout();
            mAdapter = new LeaveAdapter(MyLeaveActivity.this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            // The old footer is removed before a new one is added so the list never carries two.
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    /**
     * Builds a spinner-plus-text footer and adds it to the list; it stays until the handler
     * removes it.
     */
    private void initMoreLayout() {
        mMoreLayout = new LinearLayout(mContext);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);
        ProgressBar bar = new ProgressBar(mContext);
        bar.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(bar, mLoadingLayoutParams);
        TextView mMoreText = new TextView(mContext);
        mMoreText.setText("载入中...");
        mMoreLayout.addView(mMoreText, mLoadingLayoutParams);
        mListView.addFooterView(mMoreLayout);
    }

    private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // True when the last adapter row, footer included, is on screen, e.g. first 5 + visible 6
        // == total 11.
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            Log.d(this.toString(), "开线程去下载网络数据");
            this.mLastItem = firstVisibleItem;

            // Only one fetch thread per reload runs at a time. A trigger during a running fetch is
            // dropped.
            if (mThread == null || !mThread.isAlive()) {
                final int gen = mLoadGen;
                mThread = new Thread() {
                    @Override
                    public void run() {
                        try {

                            JSONObject jsonStr2 = new JSONObject();
                            jsonStr2.put("sRow", sRow);
                            // Inclusive row range: with sRow 1 and a PER_NUMS of 10 this asks for
                            // rows 1 to 10.
                            jsonStr2.put("eRow", sRow + StaticParam.PER_NUMS - 1);
                            jsonStr2.put("userid", StaticParam.USER_ID);
                            jsonStr2.put("type","1");
                            // The network call runs off the main thread. The result travels in
                            // message 1 with the reload it was requested for.
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = gen;
                            // A null result is posted as is; the handler treats it like a nonzero
                            // errorCode and only removes the footer.
                            message.obj = HttpComm.getData("myLeaveList", jsonStr2);
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Carries the same generation tag as a success, so a failure from
                            // before a reload is also dropped.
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
        // Clears an empty-state view from an earlier visit; since onResume also runs on each
        // return to this screen, the list is reloaded from the first page every time.
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        initLoadData();
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stale reply from a fetch started before the latest initLoadData.
            if (msg.arg1 != mLoadGen) {
                return;
            }
            if (msg.what == 1) {
                jsonResult = (JSONObject) msg.obj;
                try {
                    if (jsonResult != null
                            && jsonResult.getInt("errorCode") == 0) {

                        JSONArray jsonArray = jsonResult.getJSONArray("result");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject t = jsonArray.getJSONObject(i);
                            Leave leave = new Leave();
                            leave.setCreatetime(t.getString("create_time"));
                            leave.setId(t.getInt("id"));
                            leave.setReason(t.getString("title"));
                            leave.setState(t.getString("status_name"));
                            // Rows that dlist.contains already reports present, as decided by
                            // Leave's equals, are not added again.
                            if (!dlist.contains(leave))
                                dlist.add(leave);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Scrolls back to the row where the fetch was triggered once the new rows
                        // are in.
                        mListView.setSelection(mLastItem);
                        // An empty dlist after a reply with errorCode 0 swaps the list for the
                        // empty-state text.
                        if (dlist.size() < 1) {
                            listViewNullText.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            // The next page starts right after this one: 1 becomes 1 + PER_NUMS.
                            // It advances whenever dlist is non-empty, even if this page added no
                            // rows.
                            sRow = sRow + StaticParam.PER_NUMS;
                            listViewNullText.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        // The footer is removed on every outcome and comes back only with the next
                        // initLoadData.
                        mListView.removeFooterView(mMoreLayout);
                    } else
                        mListView.removeFooterView(mMoreLayout);
                } catch (Exception e) {
                    // A parse failure part way through keeps and shows the rows added before the
                    // throw.
                    mAdapter.notifyDataSetChanged();
                    mListView.removeFooterView(mMoreLayout);
                    Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
                            Toast.LENGTH_LONG).show();
                    Log.e("", "数据加载失败，请确保网络、服务正常！", e);
                }
            } else {
                // Message 0 is sent when the fetch thread throws.
                mListView.removeFooterView(mMoreLayout);
                Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
                        Toast.LENGTH_LONG).show();
                Log.e("", "数据加载失败，请确保网络、服务正常！");
            }
        }

    };
}
