/*
 * Shows a paged, searchable list of handled documents fetched from a remote service, and opens a
 * detail screen for a tapped row. The list's scroll callback drives loading. When the "loading"
 * footer becomes the last visible row, loadingData starts a worker thread, and handler receives
 * the JSON reply on the main thread, appends rows to dlist and advances sRow by one page. dlist is
 * the same list object the DocumentAdapter displays, so changes to it appear after
 * notifyDataSetChanged. initLoadData and initLoadData2 restart from row 1 and bump mQuery, so
 * replies to an earlier search or reload are dropped when they arrive.
 */
package com.garbeno.yzfgwoa.activity.documentTab;

import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.MainActivity;
import com.garbeno.yzfgwoa.activity.documentTab.adapter.DocumentAdapter;
import com.garbeno.yzfgwoa.bean.DocListItem;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已办文件页
 *
 */
public class YBDocTabActivity extends FragmentActivity implements View.OnClickListener {

    private TextView listViewNullText;
    private TextView txt_search;
    private ListView mListView;
    private DocumentAdapter mAdapter;
    private Context mContext;
    private MainActivity mactivity;
    private LinearLayout mMoreLayout;// 加载更多
    private Thread mThread;
    // 当前查询序号，旧查询的结果不再使用
    private int mQuery;

    private String methodStr;
    private String titleStr;
    /**
     * Shared by reference with mAdapter. Every page accepted by handler is appended here, and the
     * list is emptied before each restart from row 1.
     */
    private List<DocListItem> dlist = new ArrayList<DocListItem>();
    /**
     * Holds the last reply accepted by handler; it is written and read only on the main thread.
     */
    private JSONObject jsonResult;

    /**
     * 最近一个item
     */
    private int mLastItem = -1;
    /*
     * 开始记录的行 默认开始行为参数为-1
	 */
    private int sRow = -1;

    /**
     * the adapter view layout params
     */
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 加入到List数组中，点击退出的时候方便销毁。
        ExitApplication.getInstance().addActivity(this);
        // Runs after requestWindowFeature, because Android requires window features to be
        // requested before content is set.
        setContentView(R.layout.activity_tab_dsdoc);
        mactivity = new MainActivity();
        mContext = this;
        initView();
    }

    private void initView() {
        //设置数据需要加载数据
        methodStr = "getDocYbList";

        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
        txt_search = (EditText) findViewById(R.id.txt_search);
        txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Treats the keyboard's Done or Next action, or a hardware Enter key, as
				// submitting a search; event may be null for keyboard actions, hence the null
				// check.
				if (actionId == EditorInfo.IME_ACTION_DONE 
						|| (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					
					// Trimmed so surrounding spaces stay out of the request; the worker thread in
					// loadingData reads titleStr later.
					titleStr = YBDocTabActivity.this.txt_search.getText().toString().trim();
					// This only resets paging; the request goes out once the emptied list's footer
					// shows up in onScroll.
					initLoadData2();
					// Returning true consumes the action, so the default Done/Next handling does
					// not also run.
					return true;
				}
				return false;
			}
		});

        initListView();

    }

    /**
     * 初始化listView
     */
    private void initListView() {

        mListView = (ListView) this.findViewById(R.id.listView_doc);
        // 为列表项增加点击侦听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Positions at or past dlist.size() belong to the footer: with 3 items the footer is
            // position 3 and is ignored. methodStr travels to the detail screen under the key
            // getDsAndDbList.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击的是加载更多的footerView时不处理
                if (position >= dlist.size()) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(mContext, DocInfoMainActivity.class);
                intent.putExtra("docuid", dlist.get(position).getId());
                intent.putExtra("type", dlist.get(position).getType());
                intent.putExtra("lzid", dlist.get(position).getLzId());
                intent.putExtra("ybid", dlist.get(position).getYbid());
                intent.putExtra("getDsAndDbList", methodStr);// 传入 数据查询
                // 方法名称

                startActivity(intent);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Also fires when the list lays itself out. sRow stays -1 until initLoadData runs, and
            // comparing firstVisibleItem with mLastItem stops repeated requests while the view
            // stays at the same end position.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 有数据加载数据，没数据不用加载
                if (mLastItem != firstVisibleItem && sRow != -1){
                    loadingData(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }

            }
        });

        // 数据加载
        initLoadData();
    }

    /**
     * 加载初始化数据
     */
    private void initLoadData() {
        // Order matters. mQuery++ makes any reply still in flight stale, and clearing mThread lets
        // loadingData start a new thread even while the old one is alive.
        mLastItem = -1;
        sRow = 1;
        mQuery++;
        mThread = null;

        // The first call creates the adapter over dlist. Later calls keep it but swap in a new
        // footer, because handler may have removed the footer after a short page, and the footer
        // must be back to trigger loading.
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
        // No request starts here. With dlist empty the footer is the only row, so the next
        // onScroll sees first 0 + visible 1 == total 1 and calls loadingData.
        mListView.setSelection(1);
    }

    /**
     * 加载查询
     */
    private void initLoadData2() {
        mLastItem = -1;
        sRow = 1;

        // Same reset as initLoadData, but used for a search; bumping mQuery discards pages for the
        // previous title that are still in flight.
        mQuery++;
        mThread = null;
        dlist.clear();
        // Shown again in case the previous search found nothing and handler hid the list.
        mListView.setVisibility(View.VISIBLE);
        mListView.removeFooterView(mMoreLayout);
        initMoreLayout();
        // A fresh adapter is bound to the same dlist on every search.
        mAdapter = new DocumentAdapter(this, dlist);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);

    }

    /**
     * 初始化加载更多layout<br>
     * 添加为footerView<br>
     */
    private void initMoreLayout() {
        // A new footer is built on each call, after the callers have removed the old one. The
        // minimum height of 60 is in pixels.
        mMoreLayout = new LinearLayout(mContext);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);

        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(progressBar, mLoadingLayoutParams);

        TextView textView = new TextView(mContext);
        textView.setText("载入中...");
        mMoreLayout.addView(textView, mLoadingLayoutParams);

        mListView.addFooterView(mMoreLayout);
    }

    /*
     * 加载更多数据
	 */
    private void loadingData(AbsListView view, final int firstVisibleItem,
                               int visibleItemCount, int totalItemCount) {
        // Acts only when the last visible row is the last row, which with the footer attached
        // means the footer is on screen, e.g. first 8 + visible 4 == total 12. mLastItem then
        // blocks further calls until the position changes.
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            Log.d(toString(), "开线程去下载网络数据");
            // 记录最后一行
            mLastItem = firstVisibleItem;
            // At most one fetch runs at a time, and reaching the end while a fetch is alive is
            // ignored. query captures mQuery now, so handler can tell whether this reply is still
            // wanted.
            if (mThread == null || !mThread.isAlive()) {
                // 获取更多的公文数据
                final int query = mQuery;
                mThread = new Thread() {
                    public void run() {
                        try {

                            JSONObject jsonObject = new JSONObject();

                            // The page is the inclusive row range sRow to sRow+PER_NUMS-1; if
                            // PER_NUMS were 10, sRow 11 would request rows 11 to 20. sRow is read
                            // here on the worker thread and advanced only by handler after the
                            // page arrives.
                            jsonObject.put("sRow", sRow);

                            jsonObject.put("eRow", ((sRow + StaticParam.PER_NUMS) - 1));

                            jsonObject.put("depid", StaticParam.DEPT_ID);
                            // The key's case depends on the method. methodStr is only ever set to
                            // getDocYbList here, so userId is sent.
                            if (methodStr.equals("getDocYbList")) {// 判断是那个方法
                                jsonObject.put("userId", StaticParam.USER_ID);
                            } else {
                                jsonObject.put("userid", StaticParam.USER_ID);
                            }
                            // Before any search titleStr is null, and org.json's put with a null
                            // value stores no title key.
                            jsonObject.put("title", titleStr);

                            // This runs on the worker thread. The result travels in message 1 and
                            // the handler stores it in jsonResult. If anything throws, message 0
                            // reports the failure.
                            final JSONObject result = HttpComm.getData(methodStr, jsonObject);

                            // 请求完毕
                            System.out.println(jsonObject.toString());
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = query;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure carries what 0 and the same query number, so handler can
                            // ignore failures of a superseded request too.
                            handler.sendMessage(handler.obtainMessage(0, query, 0));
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
            // what 1 carries a reply and what 0 a failure; both carry the query number in arg1.
            if (msg.what == 1) {
                // A result fetched for an earlier search is dropped.
                if (msg.arg1 != mQuery) {
                    return;
                }
                jsonResult = (JSONObject) msg.obj;
                try {
                    // A null reply or a nonzero errorCode only removes the footer, without a
                    // message. Parsing errors fall to the catch below.
                    if ((jsonResult != null)
                            && (jsonResult.getInt("errorCode") == 0)){
                        if (methodStr.equals("getDocYbList")){
                            JSONArray arrayDoc = jsonResult.getJSONArray("result");//读取result节点数据

                            // A page shorter than PER_NUMS (say 7 rows when PER_NUMS is 10) is
                            // taken as the last one, and the footer is removed.
                            int i = arrayDoc.length();
                            //如果不够一页图标取消
                            if(i<StaticParam.PER_NUMS){
                                mListView.removeFooterView(mMoreLayout);
                            }
                            for (int j = 0; j < arrayDoc.length(); j++) {
                                JSONObject t = (JSONObject) arrayDoc.get(j);
                                DocListItem item = new DocListItem();
                                item.setId(t.getString("docuid"));// 主键

                                item.setTitle(t.getString("title")); // 文档标题
                                item.setType("已办公文");
                                // A missing, JSON-null or empty attatchNums counts as no
                                // attachments. Any other value must parse as an integer; otherwise
                                // the NumberFormatException goes to the catch and the rest of this
                                // page is skipped.
                                if (t.isNull("attatchNums") || t.getString("attatchNums") == null
                                        || t.getString("attatchNums").equals("")){
                                    item.setHave_file(0);
                                }else
                                    item.setHave_file(Integer.parseInt(
                                            t.getString("attatchNums")));
                                item.setContent(t.getString("fwdepartname")
                                        +"    "+ t.getString("bltime") +"    "+ "已办公文");//发文单位+时间
                                // contains uses DocListItem.equals, so duplicates are filtered
                                // only as far as that method compares items.
                                if (!dlist.contains(item)){
                                    // 把数据添加到集合之中
                                    dlist.add(item);
                                }
                            }
                        }

                        // 刷新数据
                        mAdapter.notifyDataSetChanged();
                        // 设置焦点选择
                        mListView.setSelection(mLastItem);

                        // If the list is still empty after the reply, the empty-text view replaces
                        // the list. Otherwise sRow advances by one page, even when this page added
                        // nothing, so the next request asks for the following range.
                        if (dlist.size() < 1){
                            listViewNullText.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }else {
                            // 设置加载完成后的开始行数
                            sRow = sRow + StaticParam.PER_NUMS;
                            listViewNullText.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }

                    }else{
                        // 请求失败时，取消footerView
                        mListView.removeFooterView(mMoreLayout);
                    }


                } catch (Exception e) {
                    // Rows added before the failure stay and are shown. The footer is removed and
                    // sRow is left unchanged.
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                    mListView.removeFooterView(mMoreLayout);
                    Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
                            Toast.LENGTH_LONG).show();
                }

            }
            else if (msg.arg1 == mQuery) {
                // Reached only for a what 0 failure of the current query; failures of stale
                // queries are dropped silently.
                mListView.removeFooterView(mMoreLayout);
                Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
                        Toast.LENGTH_LONG).show();
                Log.e(mContext.getClass().getName(),"数据加载失败，请确保网络、服务正常！");
            }

        }
    };

    /**
     * 当再次打开页面的时候刷新数据
     */
    @Override
    protected void onResume() {
        // Reloads from row 1 when the user returns to the screen, keeping the current search
        // title. On the first resume after onCreate dlist is still empty, so the load is not
        // restarted a second time.
        if (!dlist.isEmpty()){
            initLoadData();
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        
    }


}
