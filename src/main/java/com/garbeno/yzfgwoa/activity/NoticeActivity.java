/*
 * Lists notices for the current user page by page, with an optional title search, and opens
 * NoticeInfoActivity for a tapped row. initLoadData resets paging, clears the shared list dlist
 * and adds a loading footer. The scroll listener then calls loadingData once the bottom is
 * visible, and loadingData starts a worker thread that asks the getNoticeList service for the next
 * block of rows. The reply returns to the main-thread handler tagged with the load generation
 * mLoadGen, so replies belonging to an earlier search or reset are dropped. The handler appends
 * new items, advances sRow and removes the footer.
 */
package com.garbeno.yzfgwoa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.NoticeAdapter;
import com.garbeno.yzfgwoa.bean.NoticeItem;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.NoticeListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告
 */
@SuppressLint("NewApi")
public class NoticeActivity extends Activity implements PopupWindow.OnDismissListener,View.OnClickListener {
	private int mPage=1, doc_type=1;
	private ImageButton back_btn;
	private MainActivity mactivity;
	/**
	 * Rows shown by the adapter; changed only on the main thread, in the handler and initLoadData,
	 * each time followed by notifyDataSetChanged.
	 */
	private List<NoticeItem> dlist = new ArrayList<NoticeItem>();
	private TextView top_title, listViewNullText;
	private EditText txt_search;
	private ImageButton top_text;
	/*********** 列表区域 *************/
	private ListView mListView;
	private LinearLayout mMoreLayout;

	/*********** popwindows *************/
	private NoticeListPopupWindow docPopupWindow=null;
	/**
	 * titleStr is sent as the title filter of every request; it stays empty until a search is
	 * entered.
	 */
	private String methodStr, titleStr = "";
	private JSONObject jsonResult;
	/**
	 * onScroll skips loading while the first visible position still equals this value, and the
	 * handler scrolls back to it after adding rows.
	 */
	private int mLastItem = -1; // 滚动到的哪条记录
	/**
	 * 1-based first row of the next request. It is -1 until initLoadData runs, which blocks
	 * loading. For example, with PER_NUMS of 10, requests go 1–10, then 11–20.
	 */
	private int sRow = -1; // 初始化数目加载数目
	private Thread mThread;
	/**
	 * mLoadGen counts resets and searches. mThreadGen records the generation mThread was started
	 * for, so a thread left over from an older generation does not block a new fetch.
	 */
	private int mLoadGen, mThreadGen;
	private NoticeAdapter mAdapter;

	/**
	 * Shared by the footer's progress bar and text.
	 */
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private ProgressBar mPbLoading;
	private ImageView mReLoadImageView;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (msg.arg1 != mLoadGen) {
					return;
				}
				// A null reply, from getData returning null, falls to the else branch and only
				// removes the footer.
				jsonResult = (JSONObject) msg.obj;
				try {
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						JSONArray jsonArray = jsonResult.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							// A missing key makes getString throw. This ends the loop and skips
							// notifyDataSetChanged and the footer removal, leaving rows parsed so
							// far in dlist.
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							NoticeItem mInfosItem = new NoticeItem();
							mInfosItem.setContent(jsonObject.getString("content"));
							mInfosItem.setFlag(jsonObject.getString("rec_flag"));
							mInfosItem.setId(jsonObject.getString("id"));
							mInfosItem.setTime(jsonObject.getString("createtime"));
							mInfosItem.setTitle(jsonObject.getString("title"));
							mInfosItem.setType(jsonObject.getString("type"));
							mInfosItem.setCreate_name(jsonObject.getString("create_name"));
							// contains compares with NoticeItem.equals, so an item equal to one
							// already listed is not added again.
							if(!dlist.contains(mInfosItem))
								dlist.add(mInfosItem);
						}
						mAdapter.notifyDataSetChanged();
						// Keeps the view at the row that was first visible when this fetch was
						// triggered.
						mListView.setSelection(mLastItem);
						// No rows at all after the reply swaps the list for the empty-state text.
						if(dlist.size()<1){
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}else{
							// The offset advances whenever the reply succeeds and the list is
							// non-empty, even if this block added nothing new.
							sRow=sRow+StaticParam.PER_NUMS;
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						// The footer is taken off after every successful reply and is added back
						// only by initLoadData.
						mListView.removeFooterView(mMoreLayout);
					} else {
						// 去除底部显示更多内容
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (JSONException jsonexc) {
					Log.e("BaseFragment - Handler handler - JSONException",
							jsonexc.getLocalizedMessage());
				} catch (Exception ex) {
				}
			} else if (msg.arg1 == mLoadGen) {
				mListView.removeFooterView(mMoreLayout);
				Toast.makeText(NoticeActivity.this, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(NoticeActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_document_list);
		mactivity=new MainActivity();
		initView();
		initUI();
	}

	private void initView() {
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("通知公告");
		top_text=(ImageButton) findViewById(R.id.top_text);
		top_text.setVisibility(View.GONE);
		listViewNullText=(TextView) findViewById(R.id.listview_nulltext);
		txt_search = (EditText) findViewById(R.id.txt_search);
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // IME Done, IME Next or a hardware Enter key start a search; event is null for
	            // plain IME actions, hence the check.
	            if (actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					|| actionId == EditorInfo.IME_ACTION_NEXT) {
	            	titleStr =txt_search.getText().toString().trim();
	            	listViewNullText.setVisibility(View.GONE);
	            	mListView.setVisibility(View.VISIBLE);
	            	// This restarts from row 1 with the new filter; the request itself follows
	            	// through the scroll listener.
	            	initLoadData();
	                return true;
	            }
	            return false;
	        }
	    });
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		initListView();
	}

	/***
	 * 初始化ListView页面数据
	 */
	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent mIntent = new Intent();
				// Positions at or past dlist.size() belong to the footer row, which has no item.
				if (pos >= dlist.size()) {
					return;
				}
				mIntent.setClass(NoticeActivity.this, NoticeInfoActivity.class);
				mIntent.putExtra("content", dlist.get(pos).getContent());
				mIntent.putExtra("createtime", dlist.get(pos).getTime());
				mIntent.putExtra("create_name", dlist.get(pos).getCreate_name());
				mIntent.putExtra("id", dlist.get(pos).getId());
				mIntent.putExtra("type", dlist.get(pos).getType());
				mIntent.putExtra("title", dlist.get(pos).getTitle());
				// NoticeInfoActivity reads rec_flag to decide whether to send the doNoticeHZ
				// request.
				mIntent.putExtra("rec_flag", dlist.get(pos).getFlag());
				startActivity(mIntent);
			}

		});
		// 新增滚动条监控
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// sRow stays -1 until the first initLoadData, and an unchanged first visible row
				// means this position was already handled.
				if (mLastItem != firstVisibleItem && sRow!=-1) {
					loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		// No request is made here. After the footer is added the list calls onScroll on layout,
		// and with only the footer present first + visible equals total, so loadingData starts the
		// first fetch.
		initLoadData();
	}
	/***
	 * 初始化页面数据
	 */
	private void initUI() {
		// 实例化弹出窗口
		docPopupWindow = new NoticeListPopupWindow(this);
		// The dismiss callback goes to onDismiss, which has no body.
		docPopupWindow.setOnDismissListener(this);
	}
	/* 显示popwindows */
	private void OnPopwindow() {
		// 未实例化则不显示
		if (docPopupWindow == null) {
			return;
		}
		int[] location = new int[2];
		View v = findViewById(R.id.top_text);
		if (v != null) {
			v.getLocationOnScreen(location);
		}
		docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		// Drops the popup below the top_text view, shifted 10 pixels to the right.
		docPopupWindow.showAsDropDown(v, 10, 0);
	}
	 /**
	  * Shows a toast for the tapped popup option, then closes the popup whatever the id.
	  */
	 public void OnclickTestListener(View v) {
	        switch (v.getId()) {
	        case R.id.layoutSeclect1:
	        	Toast.makeText(this, "待阅通知", Toast.LENGTH_SHORT).show();
	            break;
	        case R.id.layoutSeclect2:
	        	Toast.makeText(this, "已阅通知", Toast.LENGTH_SHORT).show();
	            break;
	        default:
	            break;
	        }
	        if (docPopupWindow != null) {
	        	docPopupWindow.dismiss();
	        }
	 }
	/***** 重新初始化加载数据 *************/
	private void initLoadData() {
		// Resetting the offset and bumping the generation makes the handler ignore replies still
		// in flight for the previous state.
		mLastItem = -1;
		sRow = 1;
		mLoadGen++;
		// The first call adds the footer before setAdapter, which older ListView versions require;
		// later calls replace the old footer with a new one.
		if (mAdapter == null) {
			initMoreLayout();
			mAdapter = new NoticeAdapter(NoticeActivity.this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		// After clearing, only the footer is shown until the first block arrives.
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);// 重置列表为初始化
	}
	/**
	 * listview底部加载更多布局
	 */
	private void initMoreLayout() {
		mMoreLayout = new LinearLayout(this);
		// The footer keeps at least 60 pixels of height even while its contents are small.
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar bar = new ProgressBar(this);
		bar.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(bar, mLoadingLayoutParams);
		TextView loadingText = new TextView(this);
		loadingText.setText("载入中...");
		mMoreLayout.addView(loadingText, mLoadingLayoutParams);
		mListView.addFooterView(mMoreLayout);
	}
	
	/**
	 * listview滚动监控 加载数据
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True only when the last visible row is the last row, footer included, that is when the
		// list is scrolled to the bottom.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			Log.d(toString(), "开线程去下载网络数据");
			// Recorded before the thread check, so later scroll events at this same position do
			// not call here again.
			mLastItem = firstVisibleItem;
			// At most one fetch thread per search runs at a time. Scroll events while it is
			// alive are dropped.
			if (mThread == null || !mThread.isAlive() || mThreadGen != mLoadGen) {
				mThreadGen = mLoadGen;
				final int gen = mLoadGen;
				mThread = new Thread() {
					public void run() {
						try {
							JSONObject parambleObject = new JSONObject();
							// Rows sRow through sRow + PER_NUMS − 1 inclusive; with sRow 11 and
							// PER_NUMS 10 that is 11 to 20.
							parambleObject.put("sRow", sRow);
							parambleObject.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							parambleObject.put("userId",StaticParam.USER_ID);
							parambleObject.put("title",titleStr);
							JSONObject result = HttpComm
									.getData("getNoticeList", parambleObject);
							Message msg = new Message();
							msg.what = 1;
							// The generation captured at start lets the handler tell whether this
							// reply still matches the current list.
							msg.arg1 = gen;
							msg.obj = result;
							handler.sendMessage(msg);
						} catch (Exception ex) {
							ex.printStackTrace();
							// Failure is reported as what = 0 with the same generation, so the
							// handler removes the footer and shows a toast.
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
		// Skipped on the first resume after onCreate, while dlist is still empty; when returning
		// from a notice it refetches from row 1.
		if(!dlist.isEmpty()){
			initLoadData();
		  mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onDismiss() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
