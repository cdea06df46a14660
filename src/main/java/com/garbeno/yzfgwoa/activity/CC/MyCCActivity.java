/*
 * Shows the current user's records of type "2" as a paged list, fetched from "myLeaveList" on a
 * background thread. Scrolling to the bottom asks for rows sRow through sRow+PER_NUMS-1, and a
 * Handler on the main thread appends the reply to dlist, which the adapter shows, and moves sRow
 * on. initLoadData resets the paging and bumps mLoadGen, and each message carries the generation
 * it was started under, so replies from before a reset are dropped. A tap opens CCInfoActivity
 * with the row's id, and the add button opens a leader form or a regular form according to the
 * user's role.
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

public class MyCCActivity extends Activity {

    private Context mContext;
    private TextView top_title;
    private ImageButton back_btn;
    private TextView listViewNullText;
    private ListView mListView;
    /**
     * Last reply read by the handler; only used inside handleMessage.
     */
    private JSONObject jsonResult;
    /**
     * Shared by reference with mAdapter, so it is cleared and appended in place, never replaced.
     */
    private List<Leave> dlist = new ArrayList<Leave>();
    private Thread mThread;
    /**
     * Counts resets of paging. A reply from a fetch started before the latest reset is ignored.
     */
    private int mLoadGen;
    /**
     * Generation that mThread was started under; compared with mLoadGen to let a new fetch start
     * while an old thread still runs.
     */
    private int mThreadGen;
    /**
     * First visible position when the last fetch was triggered; onScroll skips a repeat at the
     * same position, and the handler scrolls back to it after appending.
     */
    private int mLastItem = -1;
    /**
     * One-based first row of the next page, or -1 before the first reset so onScroll does nothing.
     * For example, if PER_NUMS were 10, the first fetch asks rows 1 to 10 and a nonempty reply
     * sets this to 11.
     */
    private int sRow = -1;
    private LeaveAdapter mAdapter;
    private TextView tv_add;

    /**
     * Spinner footer shown while a page loads; the handler removes it after each reply.
     */
    private LinearLayout mMoreLayout;

    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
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
                finish();
            }
        });
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("出差管理");
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断用户是否为领导
                if(StaticParam.USER_ROLE.indexOf("部门主管")>-1||StaticParam.USER_ROLE.indexOf("委领导")>-1|| StaticParam
                        .USER_ROLE.indexOf("镇领导")>-1){
                    Intent intent = new Intent(mContext,SaveCCLeaderActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(mContext, SaveCCActivity.class);
                    startActivity(intent);
                }
            }
        });
        initListView();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at position dlist.size(), so tapping it, or anything past the
                // data, is ignored.
                if (position >= dlist.size()) {
                    return;
                }
                Intent intent = new Intent();
                //传递值
                intent.putExtra("id", dlist.get(position).getId());
                intent.setClass(mContext, CCInfoActivity.class);
                startActivity(intent);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mLastItem != firstVisibleItem && sRow != -1) {
                    loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        initLoadData();
    }

    private void initLoadData() {
        // Bumped first so any fetch still in flight is ignored when its reply arrives.
        mLoadGen++;
        mLastItem = -1;
        sRow = 1;
        // The first call adds the footer before setAdapter, which older ListView versions require;
        // later calls swap the old footer for a new one.
        if (mAdapter == null) {
            initMoreLayout();
            mAdapter = new LeaveAdapter(MyCCActivity.this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }
        // The first page is not loaded here; it comes from onScroll once the emptied list reports
        // it is at the bottom.
        dlist.clear();
        mAdapter.notifyDataSetChanged();

        mListView.setSelection(1);
    }

    private void initMoreLayout() {
        mMoreLayout = new LinearLayout(this);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);
        ProgressBar localProgressBar = new ProgressBar(this);
        localProgressBar.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(localProgressBar, mLoadingLayoutParams);
        TextView localTextView = new TextView(this);
        localTextView.setText("载入中...");
        mMoreLayout.addView(localTextView, mLoadingLayoutParams);
        mListView.addFooterView(mMoreLayout);
    }

    private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With only the footer present, first plus visible equals total, so an empty list counts
        // as at the bottom and starts a fetch.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {// 判断是否滚动到底部
            Log.d(toString(), "开线程去下载网络数据");
            mLastItem = firstVisibleItem;
            // Only one fetch thread runs at a time for the current paging; one left from before a
            // reset does not block a new fetch, and its reply is ignored.
            if (mThread == null || !mThread.isAlive() || mThreadGen != mLoadGen) {
                mThreadGen = mLoadGen;
                final int gen = mLoadGen;
                mThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("sRow", sRow);
                            // eRow is inclusive, so each request covers exactly PER_NUMS rows.
                            jo.put("eRow", sRow + StaticParam.PER_NUMS - 1);
                            jo.put("userid", StaticParam.USER_ID);
                            jo.put("type", "2");
                            // This blocking call runs off the main thread. The result goes with
                            // the message, and the handler reads it on the main thread. If an
                            // exception is thrown, a failure message is sent instead.
                            JSONObject result = HttpComm.getData("myLeaveList", jo);
                            // arg1 carries the generation captured at start, not the current one,
                            // so the handler can tell a stale reply.
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = gen;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 0;
                            msg.arg1 = gen;
                            handler.sendMessage(msg);
                        }
                    }
                };
                mThread.start();
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply from before the latest reset is dropped without touching the list or the
            // footer.
            if (msg.arg1 != mLoadGen) {
                return;
            }
            if (msg.what == 1) {//线程里面取到的值
                jsonResult = (JSONObject) msg.obj;
                try {
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0 ) {
                        JSONArray ja = jsonResult.getJSONArray("result");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jb = ja.getJSONObject(i);
                            Leave bean = new Leave();
                            bean.setCreatetime(jb.getString("create_time"));
                            bean.setId(jb.getInt("id"));
                            bean.setReason(jb.getString("title"));
                            bean.setState(jb.getString("status_name"));
                            // Duplicates are judged by Leave.equals, so a row seen again when
                            // pages overlap is added once.
                            if (!dlist.contains(bean)) {
                                dlist.add(bean);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mLastItem);
                        // sRow moves on only when the list holds rows; if the first page is empty,
                        // the empty-state text replaces the list.
                        if(dlist.size()<1){
                            listViewNullText.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }else {
                            sRow = sRow + StaticParam.PER_NUMS;
                            listViewNullText.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        mListView.removeFooterView(mMoreLayout);
                    } else {
                        // A nonzero errorCode or a null result removes the footer with no message.
                        mListView.removeFooterView(mMoreLayout);
                    }
                } catch (Exception e) {
                }
            } else {
                // what 0 comes from an exception in the fetch thread.
                mListView.removeFooterView(mMoreLayout);
                Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                Log.e("", "数据加载失败，请确保网络、服务正常！");
            }
        }
    };

    /**
     * Runs after onCreate and again each time the screen returns, for example after adding a
     * record, so paging restarts and the list reloads from row 1; the visibility reset undoes an
     * earlier empty-state view.
     */
    @Override
    protected void onResume() {
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        initLoadData();
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
