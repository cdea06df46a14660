/*
 * Shows a paged, searchable list of documents fetched from a server and opens a detail screen when
 * a row is tapped. Paging works through scroll events: when the loading footer becomes the last
 * visible row, loadingData starts a background thread that requests the next block of rows. The
 * thread posts its result to handler, which appends the rows to dlist and advances sRow.
 * initLoadData resets paging and increments loadGeneration, so results that arrive from an earlier
 * load are discarded by the handler.
 */
package com.garbeno.yzfgwoa.activity.documentTab;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公文列表页面
 * 
 * */
@SuppressLint("HandlerLeak")
public class DZDocTabActivity extends FragmentActivity implements OnClickListener {
	private ListView mListView;
	private MainActivity mactivity;
	private Context mContext;
	private DocumentAdapter mAdapter;
	// 加载更多布局
	private LinearLayout mMoreLayout;
	/**
	 * Backing list shared with DocumentAdapter; it is cleared in initLoadData and appended to only
	 * in handleMessage on the UI thread, and each change is followed by notifyDataSetChanged.
	 */
	private List<DocListItem> dlist = new ArrayList<DocListItem>();
	// 分页加载线程
	private Thread mThread;
	private JSONObject jsonResult;
	private TextView listViewNullText,txt_search;
	/**
	 * First visible position at the moment the last page request fired; -1 after a reset so the
	 * next scroll can trigger a load, and reused after a page arrives to restore the scroll
	 * position.
	 */
	private int mLastItem=-1;
	private String methodStr,titleStr;
	// 开始的行
	private int sRow = -1;
	// 每次重新加载时递增，用于丢弃上一次加载的结果
	private int loadGeneration = 0;
	// 当前线程所属的加载批次
	private int mThreadGen = -1;

	// 加载更多布局参数
	private final LayoutParams mLoadingLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_tab_dsdoc);
		mContext = this;
		initView();
	}

	private void initView() {
		methodStr="getDocDzList";
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		txt_search = (EditText) findViewById(R.id.txt_search);
		
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, Next or a hardware Enter key runs the search; returning true consumes the
				// event so the IME does not act on it as well.
				if (actionId == EditorInfo.IME_ACTION_DONE ||
	                    (event != null &&
	                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
	                    actionId == EditorInfo.IME_ACTION_NEXT)
				{
					titleStr=txt_search.getText().toString().trim();
					// The list may have been hidden by an earlier empty result, so it is shown
					// again before reloading.
					mListView.setVisibility(View.VISIBLE);
					initLoadData();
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the data size belong to the loading footer, which has no
				// document behind it.
				if (position >= dlist.size()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(mContext, DocInfoMainActivity.class);
				intent.putExtra("docuid", dlist.get(position).getId());
				intent.putExtra("type", dlist.get(position).getType());
				intent.putExtra("lzid", dlist.get(position).getLzId());
				intent.putExtra("ybid",  dlist.get(position).getYbid());
				// The list method name is forwarded so the detail screen knows which list the
				// document came from.
				intent.putExtra("getDsAndDbList", methodStr);
				startActivity(intent);
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// sRow is -1 until initLoadData has run, and repeated callbacks for the same first
				// position are ignored so one scroll position sends only one request.
				if(mLastItem == firstVisibleItem  || sRow == -1){
					return;
				}
				loadingData(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			
		});
		
		// This only resets state; the first request is sent when onScroll sees the footer as the
		// last visible item.
		initLoadData();
	}
	
	/**
	 * 初始化加载数据
	 */
	private void initLoadData(){
		mLastItem = -1;
		sRow = 1;
		loadGeneration++;
		if (mAdapter==null) {
			initMoreLayout();
			mAdapter = new DocumentAdapter(DZDocTabActivity.this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			// The footer may already have been removed because a previous query reached its end,
			// so a new one is built and added to let the new query page again.
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		// 移除原数据并刷新
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}

	/**
	 * 加载更多提示布局
	 */
	private void initMoreLayout() {
		mMoreLayout = new LinearLayout(mContext);
		// Footer row shown while the next page loads: a progress spinner beside a loading label.
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);

		ProgressBar progressBar = new ProgressBar(mContext);
		progressBar.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(progressBar, mLoadingLayoutParams);

		TextView moreTextView = new TextView(mContext);
		moreTextView.setText("载入中...");
		mMoreLayout.addView(moreTextView, mLoadingLayoutParams);
		
		// On first use this runs before setAdapter, which older ListView versions require for
		// footers.
		mListView.addFooterView(mMoreLayout);
	}
	
	/**
	 * 分页加载显示数据
	 */
	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount){
		// totalItemCount includes the footer, so this is true once the loading row scrolls into
		// view.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			Log.d(toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// 线程未开启，或没有运行，或属于上一次加载
			if (mThread == null || !mThread.isAlive() || mThreadGen != loadGeneration) {
				// The generation is captured so the message reports the batch it was started for,
				// even if loadGeneration changes meanwhile.
				final int gen = loadGeneration;
				mThreadGen = gen;
				mThread = new Thread() {
					@Override
					public void run() {
						try {
							JSONObject jsonparam = new JSONObject();
							jsonparam.put("sRow", sRow);
							// Inclusive row range: if PER_NUMS were 20, the first request asks for
							// rows 1 to 20 and the next for 21 to 40.
							jsonparam.put("eRow", sRow+StaticParam.PER_NUMS-1);
							jsonparam.put("depid", StaticParam.DEPT_ID);
							// The user id key is spelled differently depending on the list method.
							if(methodStr.equals("getDocYbList")){
								jsonparam.put("userId", StaticParam.USER_ID);
							}else{
								jsonparam.put("userid", StaticParam.USER_ID);
							}
							
							// The editor action stores the search text and reloads from row 1.
							jsonparam.put("title", titleStr);
							JSONObject result = HttpComm.getData(methodStr, jsonparam);
							
							System.out.println(jsonparam.toString());
							
							Message m = new Message();
							m.what = 1;
							// arg1 carries the generation that handleMessage compares with
							// loadGeneration.
							m.arg1 = gen;
							m.obj = result;
							handler.sendMessage(m);
						} catch (Exception e) {
							// On an exception a failure message is sent so the handler reports it.
							e.printStackTrace();
							Message m = new Message();
							m.what = 0;
							m.arg1 = gen;
							handler.sendMessage(m);
						}
					}
				};
				mThread.start();
			}
		}
	}

	
	/**
	 * 处理数据加载结果并刷新列表
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 上一次加载的结果，丢弃
			if (msg.arg1 != loadGeneration) {
				return;
			}
			if (msg.what == 1) {
				jsonResult = (JSONObject) msg.obj;
				try {
					// Only errorCode 0 counts as success; a null result or any other code falls to
					// the else branch.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						if(methodStr.equals("getDocDzList")){
							JSONArray array = jsonResult.getJSONArray("result");
							// 返回的数据行小于每页条数，表示数据已经加载完成，移除添加数据进度视图
							if (array.length() < StaticParam.PER_NUMS) {
								mListView.removeFooterView(mMoreLayout);
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject tempObj = (JSONObject) array.get(i);
								DocListItem docLiistItem = new DocListItem();
								docLiistItem.setId(tempObj.getString("docuid"));
								docLiistItem.setTitle(tempObj.getString("title"));
								docLiistItem.setType(tempObj.getString("typeName"));
								// A missing, null or blank attachment count becomes 0; a
								// non-numeric value throws and the generic catch below ends
								// processing of this page.
								if(tempObj.isNull("attatchNums")||(tempObj.getString("attatchNums")==null||tempObj.getString("attatchNums").equals(""))){
									docLiistItem.setHave_file(0);
								}else{
									docLiistItem.setHave_file(Integer.parseInt(tempObj.getString("attatchNums")));
								}
								docLiistItem.setContent(tempObj.getString("fwdepartname")+"    "+tempObj.getString("swtime")+"    "+tempObj.getString("typeName"));
								// Rows already present in the list are skipped, so an overlapping
								// page does not add them twice.
								if (!dlist.contains(docLiistItem)) {
									dlist.add(docLiistItem);
								}
							}
						}
						
						mAdapter.notifyDataSetChanged();
						// Scrolls back to the position recorded when the request fired, so the
						// view stays where the user was.
						mListView.setSelection(mLastItem);
						// An empty result on the first page shows the empty-list text in place of
						// the list; sRow is then not advanced.
						if(dlist.size()<1){
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}else{
							// 设置下条数开始行
							sRow += StaticParam.PER_NUMS;
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					}else{
						// On a server error the footer is removed, which stops further paging for
						// this query.
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException",e.getLocalizedMessage());
				} catch (Exception e) {
				}
			} else {
				// Failure message from the thread: the footer is removed so scrolling does not
				// keep retrying.
				mListView.removeFooterView(mMoreLayout);
				Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(mContext.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}
		}
	};



	@Override
	public void onClick(View v) {

	}
	
	@Override
	protected void onResume() {
		// When data is already shown, returning to the screen reloads from row 1; the generation
		// bump discards any page still in flight. After onCreate the list is still empty, so the
		// first display is not reset twice.
		if(!dlist.isEmpty()){
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
}
