/*
 * Shows a searchable, paged list of documents merged from the dsDocList and dbDocList arrays of
 * the getDsAndDbList reply. initLoadData or initLoadData2 resets paging and adds a loading footer.
 * After that, whenever the list's end scrolls into view, loadingData starts one worker thread that
 * requests the next row range and posts the reply to handler. handler turns both arrays into
 * DocListItem entries in dlist and advances sRow. mLoadGen tags each request so replies from
 * before a reset or search are dropped, and tapping a row opens DocInfoMainActivity with its ids.
 */
package com.garbeno.yzfgwoa.activity.documentTab;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.MainActivity;
import com.garbeno.yzfgwoa.adapter.DocumentAdapter;
import com.garbeno.yzfgwoa.bean.DocListItem;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DSDocTabActivity extends FragmentActivity implements
        View.OnClickListener {
    private Context mContext;
    private LinearLayout mMoreLayout;
    private ListView mListView;
    private ImageButton back_btn;
    private TextView listViewNullText;
    private DatabaseHelper localDatabaseHelper;
    private SQLiteDatabase localSQLiteDatabase;
    private List<DocListItem> dlist = new ArrayList<DocListItem>();
    private MainActivity mactivity;
    private DocumentAdapter mAdapter;
    private String titleStr, content, time, title, ybid, docuID, gwBodyPath,
            gwBodyPrefix, writePath, writeId, pubDept, isqbr, docNO;
    private TextView txt_search;
    private Thread mThread;
    private String type;

    String isFavorite = "";
    private ImageButton top_text;
    /**
     * First visible row when the current load started; handler scrolls back to it after adding
     * rows, and each reset sets it to -1.
     */
    private int mLastItem = -1;
    /**
     * Generation counter raised on every reset; each request carries the value it started with in
     * msg.arg1.
     */
    private int mLoadGen;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Drops replies from requests started before the last initLoadData or initLoadData2,
            // so a late page cannot mix into a new search's results.
            if (msg.arg1 != mLoadGen) {
                return;
            }
            if (msg.what == 1) {
                // The reply travels in msg.obj; the field only holds a copy for this handler.
                jsonResult = (JSONObject) msg.obj;
                try {
                    if (jsonResult != null
                            && jsonResult.getInt("errorCode") == 0) {
                        if (methodStr.equals("getDsAndDbList")) {
                            JSONObject josn = jsonResult
                                    .getJSONObject("result");
                            JSONArray json_ds = josn.getJSONArray("dsDocList");
                            JSONArray json_db = josn.getJSONArray("dbDocList");
                            if (json_ds.length() == 0 && json_db.length() == 0) {
                            }
                            // A combined count below PER_NUMS is taken as the last page and the
                            // loading footer is removed; with a page size of 10, a reply of 6 ds
                            // and 3 db documents removes it.
                            if ((json_ds.length() + json_db.length()) < StaticParam.PER_NUMS) {
                                mListView.removeFooterView(mMoreLayout);
                            }
                            for (int i = 0; i < json_ds.length(); i++) {
                                JSONObject jsonObject = (JSONObject) json_ds
                                        .get(i);
                                DocListItem item = new DocListItem();
                                item.setId(jsonObject.getString("docuid"));
                                item.setTitle(jsonObject.getString("title"));
                                item.setType(jsonObject.getString("typeName"));
                                item.setLzId(jsonObject.getString("lzid"));
                                // A missing, null or empty attatchNums becomes 0 attachments; any
                                // other value must parse as an int, or the exception skips the
                                // rest of this reply.
                                if (jsonObject.isNull("attatchNums")
                                        || jsonObject.getString("attatchNums") == null
                                        || jsonObject.getString("attatchNums")
                                        .equals("")) {
                                    item.setHave_file(0);
                                } else {
                                    item.setHave_file(Integer
                                            .parseInt(jsonObject
                                                    .getString("attatchNums")));
                                }

                                // Subtitle joins sending department, send time and type name,
                                // separated by four spaces.
                                item.setContent(jsonObject
                                        .getString("fwdepartname")
                                        + "    "
                                        + jsonObject.getString("send_time")
                                        + "    "
                                        + jsonObject.getString("typeName"));
                                // The duplicate check uses DocListItem's equality, so whether a
                                // repeated document is skipped depends on how that class compares
                                // items.
                                if (!dlist.contains(item)) {
                                    dlist.add(item);
                                }
                            }
                            for (int i = 0; i < json_db.length(); i++) {
                                JSONObject jsonObject = (JSONObject) json_db
                                        .get(i);
                                DocListItem item = new DocListItem();
                                item.setId(jsonObject.getString("docuid"));
                                item.setTitle(jsonObject.getString("title"));
                                item.setType(jsonObject.getString("typeName"));
                                item.setYbid(jsonObject.getString("ybid"));
                                if (jsonObject.isNull("attatchNums")
                                        || jsonObject.getString("attatchNums") == null
                                        || jsonObject.getString("attatchNums")
                                        .equals("")) {
                                    item.setHave_file(0);
                                } else {
                                    item.setHave_file(Integer
                                            .parseInt(jsonObject
                                                    .getString("attatchNums")));
                                }

                                // dbDocList items carry a ybid and the literal string "null" as
                                // lzid, while dsDocList items carry a real lzid and no ybid;
                                // onItemClick passes both to the detail screen.
                                item.setLzId("null");
                                item.setContent(jsonObject
                                        .getString("fwdepartname")
                                        + "    "
                                        + jsonObject.getString("send_time")
                                        + "    "
                                        + jsonObject.getString("typeName"));
                                if (!dlist.contains(item)) {
                                    dlist.add(item);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Moves the list back to the row first visible when this page was
                        // requested.
                        mListView.setSelection(mLastItem);
                        // An empty list swaps in the empty-state text; sRow advances only when the
                        // list has rows, so an empty first page leaves the next request at row 1.
                        if (dlist.size() < 1) {
                            listViewNullText.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            // With a page size of 10, sRow goes 1, 11, 21, matching the sRow/eRow
                            // range of the next request.
                            sRow += StaticParam.PER_NUMS;// 为了下次刷新数据
                            listViewNullText.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A nonzero errorCode or a null result removes the footer without any
                        // message.
                        mListView.removeFooterView(mMoreLayout);
                    }
                } catch (Exception e) {

                }

            } else {
                // Message 0 comes from the worker's catch block: the footer is removed, and a long
                // toast and an error log report the failure.
                mListView.removeFooterView(mMoreLayout);
                Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
                        Toast.LENGTH_LONG).show();
                Log.e(mContext.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
            }
        }
    };
    private JSONObject jsonResult;
    /**
     * -1 keeps onScroll from loading anything until initLoadData or initLoadData2 sets it to 1.
     */
    private int sRow = -1;
    private String methodStr;
    private final android.widget.LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private KProgressHUD hud;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        this.setContentView(R.layout.activity_tab_dsdoc); /* 设置要显示的文件布局 */
        mContext = this;
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        initView();

    }

    private void initView() {
        // Server method for every page request, also passed to the detail screen; handler parses
        // replies only for this value.
        methodStr = "getDsAndDbList";
        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
        txt_search = (EditText) findViewById(R.id.txt_search);

        txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Done, Next or an Enter key event runs the search; the trimmed text becomes
                // titleStr, which each later page request sends as title.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    titleStr = txt_search.getText().toString().trim();
                    initLoadData2();
                    return true;
                }
                return false;
            }
        });

        initListView();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions at or past dlist.size() belong to the loading footer and are ignored.
                if (position >= dlist.size()) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(mContext, DocInfoMainActivity.class);
                intent.putExtra("docuid", dlist.get(position).getId());
                intent.putExtra("type", dlist.get(position).getType());
                intent.putExtra("lzid", dlist.get(position).getLzId());
                intent.putExtra("ybid", dlist.get(position).getYbid());
                // The extra's key is the literal getDsAndDbList and its value is methodStr.
                intent.putExtra("getDsAndDbList", methodStr);

                startActivity(intent);

            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Skips callbacks where the first visible row is unchanged since the last load
                // started, and does nothing while sRow is -1.
                if (mLastItem != firstVisibleItem && sRow != -1) {
                    loadingData(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        });
        initLoadData();
    }

    /**
     * Resets paging to row 1 and clears the list without sending a request; the next onScroll that
     * finds the list's end in view starts the first page.
     */
    private void initLoadData() {
        mLastItem = -1;
        sRow = 1;
        // Raising the generation makes handler ignore replies still in flight, and clearing
        // mThread lets a new request start even if the old thread is alive.
        mLoadGen++;
        mThread = null;
        // The adapter is made once; the footer is rebuilt on every reset, and the old one is
        // removed first so only one footer exists.
        if (mAdapter == null) {
            initMoreLayout();
            mAdapter = new DocumentAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    /**
     * Search reset: same as initLoadData, but it always builds a fresh adapter and makes the list
     * visible again in case an empty result hid it.
     */
    private void initLoadData2() {
        mLoadGen++;
        mThread = null;
        mLastItem = -1;
        sRow = 1;
        dlist.clear();
        mListView.setVisibility(View.VISIBLE);
        mListView.removeFooterView(mMoreLayout);
        initMoreLayout();
        mAdapter = new DocumentAdapter(this, dlist);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    private void initMoreLayout() {
        // Builds a new footer each call, a spinner followed by loading text, and adds it to the
        // end of the list.
        mMoreLayout = new LinearLayout(mContext);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar bar = new ProgressBar(mContext);
        bar.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(bar, mLoadingLayoutParams);
        TextView loadingText = new TextView(mContext);
        loadingText.setText("载入中...");
        mMoreLayout.addView(loadingText, mLoadingLayoutParams);
        mListView.addFooterView(mMoreLayout);
    }

    private void loadingData(final AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        // Loads only when the last visible row is the last item, footer included, meaning the list
        // is scrolled to the bottom.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            // 滚动到底部时加载下一页数据
            Log.d(this.toString(), "开线程去下载网络数据");
            mLastItem = firstVisibleItem;
            // While this thread is alive, further end-of-list scrolls start nothing, unless a
            // reset has cleared mThread.
            if (mThread == null || !mThread.isAlive()) {
                // Captures the generation now, so the reply is judged against the state at request
                // time.
                final int gen = mLoadGen;
                mThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("sRow", sRow);
                            // Inclusive row range: sRow 1 with a page size of 10 asks for rows 1
                            // to 10.
                            json.put("eRow", sRow + StaticParam.PER_NUMS - 1);

                            json.put("depid", StaticParam.DEPT_ID);
                            // The user id key is userId for getDocYbList and userid otherwise,
                            // which is the case with the method set in initView.
                            if (methodStr.equals("getDocYbList")) {
                                json.put("userId", StaticParam.USER_ID);
                            } else {
                                json.put("userid", StaticParam.USER_ID);
                            }
                            // Until a search runs titleStr is null, and org.json's put then leaves
                            // the title key out.
                            json.put("title", titleStr);
                            JSONObject result = HttpComm.getData(methodStr, json);
                            System.out.println(json.toString());
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = gen;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // obtainMessage(0, gen, 0) sets what to 0 and arg1 to the generation,
                            // so failures pass the same stale check.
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
        // Reloads from row 1 when returning with rows already shown, for example after the detail
        // screen; on first start dlist is empty and the setup from onCreate is left alone.
        if (!dlist.isEmpty()) {
            initLoadData();
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate.
        localSQLiteDatabase.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

}
