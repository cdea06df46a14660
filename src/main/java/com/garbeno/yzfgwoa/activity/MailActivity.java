/*
 * Shows a paged list of mail whose kind is picked by rec_flag, fetching each page from the server
 * on a background thread and adding it to the list on the main thread. initLoadData resets the
 * paging state, clears dlist and attaches a "loading" footer. Once that footer scrolls into view,
 * onScroll calls loadingData, which starts a thread that posts the JSON result to handler. handler
 * appends the items, advances sRow and removes the footer. The search box and the popup rows
 * change the title filter or the mode and then restart this cycle through initLoadData.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.MailAdapter;
import com.garbeno.yzfgwoa.bean.MailItem;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.MailListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 政务邮件列表的ACTIVITY
 */
@SuppressLint("NewApi")
public class MailActivity extends Activity implements
		PopupWindow.OnDismissListener, OnClickListener {
	/**Data*/
	private List<MailItem> dlist = new ArrayList<MailItem>(); // 邮件列表
	/**
	 * Never assigned here, so the adapter receives the int default of 0.
	 */
	private int mailType;

	/*************************** 邮件弹出框 ****************************/
	private MailListPopupWindow docPopupWindow = null;
	/*************************** 邮件搜索 ****************************/
	private String titleStr = "";

	// 网络请求结果
	private JSONObject jsonResult;

	/**
	 * Its trimmed text becomes titleStr, which is sent as "title" with every page request until
	 * the next search.
	 */
	private EditText txt_search;

	/************************** 邮件列表 ***************************/
	private ListView mListView; // 邮件信息列表

	/**
	 * Built once around dlist itself, so clearing or appending to dlist followed by
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private MailAdapter mAdapter;
	private MainActivity mactivity;

	/**
	 * First visible row when the last load began; -1 means none, so any scroll position differs
	 * from it and can start a load.
	 */
	private int mLastItem = -1;
	private TextView listViewNullText;
	/**
	 * Current mode: "0", "1", "3" or "5". It picks the request and the item mapping in the worker
	 * thread and handler, and the detail screen opened in onItemClick.
	 */
	private String rec_flag;

	private ImageButton top_text;
	private ImageButton back_btn;
	private TextView top_title;
	/**
	 * First row of the next page to request. -1 blocks loading until initLoadData sets it to 1.
	 * With PER_NUMS of 10, the pages are rows 1-10, then 11-20.
	 */
	private int sRow = -1;
	/**
	 * Worker for the current page; a new one starts only when this is null or finished.
	 */
	private Thread mThread;
	/**
	 * Load generation, bumped by each initLoadData; results tagged with an older value are
	 * dropped.
	 */
	private int mLoadGen;
	/**
	 * Footer with a spinner and text, shown while a page is loading and replaced by a fresh
	 * instance on each reset.
	 */
	private LinearLayout mMoreLayout;
	private final LayoutParams mLoadingLayoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	/***************************************************************************
	 *************************** Handler **************************************
	 **************************************************************************/
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			// Drops results from a thread started before the last reset, so a slow old request
			// cannot add rows to the new mode or search.
			if (msg.arg1 != mLoadGen) {
				return;
			}
			if (msg.what != 1) { // 加载数据失败
				// Resetting to -1 lets the next onScroll call retry the same page, because the
				// footer stays in place.
				mLastItem = -1;
				Toast.makeText(MailActivity.this,
						"数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(MailActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
				return;
			}
			jsonResult = (JSONObject) msg.obj;
			try {
				// Anything other than a non-null object with errorCode 0 takes the else branch,
				// which only removes the footer.
				if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
					JSONArray contents = jsonResult.getJSONArray("result");
					for (int i = 0; i < contents.length(); i++) {
						JSONObject content = contents.getJSONObject(i);
						MailItem mailItem = new MailItem();
						mailItem.setTitle(content.getString("title"));
						mailItem.setTime(content.getString("pub_time"));
						// Modes "3" and "5" come from sendMailList and lack mailid, realname and
						// lzid, so the id comes from "id", the sender is the current user and the
						// item's flag and type are fixed.
						if(rec_flag.equals("3") || rec_flag.equals("5")){
							mailItem.setId(content.getString("id"));
							mailItem.setName(StaticParam.USER_NAME);
							mailItem.setLzid("");
							mailItem.setRec_flag("3");
							mailItem.setType("1");
						}else{
							mailItem.setId(content.getString("mailid"));
							mailItem.setName(content.getString("realname"));
							mailItem.setLzid(content.getString("lzid"));
							mailItem.setRec_flag(rec_flag);
							mailItem.setType(rec_flag);
						}
						// Skips items the list already holds, as judged by MailItem.equals, so
						// overlapping pages do not duplicate rows.
						if (!dlist.contains(mailItem)) {
							dlist.add(mailItem);
						}
					}
					mAdapter.notifyDataSetChanged();
					// Returns the view to the row that was first visible when the load started.
					mListView.setSelection(mLastItem);
					if (dlist.size() < 1) {
						listViewNullText.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						// Advances only when the list is non-empty; an empty result shows the
						// empty-list text instead.
						sRow = sRow + StaticParam.PER_NUMS;
						listViewNullText.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					// With the footer gone, the next load starts only once the user scrolls to the
					// last real row.
					mListView.removeFooterView(mMoreLayout);
				} else {
					// 载入失败
					mListView.removeFooterView(mMoreLayout);
				}
			} catch (JSONException e) {
				Log.e("BaseFragment - Handler handler - JSONException",
						e.getLocalizedMessage());
			} catch (Exception e) {
			}
		}
	};

	/***************************************************************************
	 ******************** 重 写 ActivityAPI **********************
	 **************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or requesting the window feature throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);

		this.setContentView(R.layout.activity_document_list);
		mactivity = new MainActivity();
		// initView ends by starting the first load, so mListView must be set up before initUI
		// creates the popup.
		this.initView();
		this.initUI();
	}

	/***************************************************************************
	 ******************** 初 始 化 控 件 *****************************
	 **************************************************************************/
	private void initView() {
		rec_flag = "0";
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("政务邮件");

		/***************************** 打开邮件弹出框的按钮 *****************************/
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OnPopwindow();
			}
		});

		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		txt_search = (EditText) findViewById(R.id.txt_search);
		/**************************** 在输入法打开的状态下，按下回车键的事件 *************************/
		txt_search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						// 当actionId == XX_DONE 或者 XX_NEXT时都触发
						// 或者event.getKeyCode == ENTER时也触发
						// 注意，这是一定要判断event != null。因为在某些输入法上会返回null。
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null
										&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
								|| actionId == EditorInfo.IME_ACTION_NEXT) {
							// 处理事件
							titleStr = txt_search.getText().toString().trim();
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							// Restarts paging from row 1 in the current mode, now with the new
							// title filter.
							initLoadData();
							return true;
						}
						return false;
					}
				});

		/********************************* 返回按钮的方法 *************************************/
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		this.initListView();
	}

	/**
	 * 初始化ListView适配器
	 */
	private void initListView() {
		mListView = (ListView) this.findViewById(R.id.listView_doc);
		// 注册监听事件
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond dlist.size() are the loading footer, which has no mail
				// behind it.
				if (position >= dlist.size()) {
					return;
				}
				Intent intent = new Intent();
				// The screen depends on the current mode; all extras come from the tapped item.
				if(rec_flag.equals("5")){
					intent.setClass(MailActivity.this, MailUnsendActivity.class);
				}else{
					intent.setClass(MailActivity.this, MailInfoActivity.class);
				}
				intent.putExtra("mailid", dlist.get(position).getId());
				intent.putExtra("rec_flag", dlist.get(position).getRec_flag());
				intent.putExtra("lzid", dlist.get(position).getLzid());
				intent.putExtra("name", dlist.get(position).getName());
				intent.putExtra("time", dlist.get(position).getTime());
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
				// No load runs before initLoadData sets sRow. A load also waits until the first
				// visible row differs from where the last load started, so repeated scroll
				// callbacks at one position do not queue requests.
				if (mLastItem != firstVisibleItem && !(sRow == -1)) {
					loadingData(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});

		// Attaches the footer and adapter; the scroll callback that follows layout sees the footer
		// as the last visible row and fetches page one.
		this.initLoadData();
	}

	// 初始化弹出框
	private void initUI() {
		docPopupWindow = new MailListPopupWindow(this);
		// 监听窗口消失事件
		docPopupWindow.setOnDismissListener(this);

	}

	// 在顶部按钮下方显示弹出框
	private void OnPopwindow() {
		if (docPopupWindow == null) {
			return;
		}
		int[] location = new int[2];
		View anchor = null;
		anchor = this.findViewById(R.id.top_text);
		if (anchor != null) {
			anchor.getLocationOnScreen(location);
		}
		docPopupWindow.setAnimationStyle(R.style.AnimationPreview);// 设置动画

		// Shows the popup under the top button, shifted 10 pixels to the right.
		docPopupWindow.showAsDropDown(anchor, 10, 0);
	}

	// 弹出框点击事件跳转
	public void OnclickTestListener(View v) {

		// Each mode row resets the list and reloads in that mode. The compose row opens
		// MailAddActivity and leaves the list as it is. The popup closes for any id.
		switch (v.getId()) {
		case R.id.layoutSeclect1:
			rec_flag = "0";
			listViewNullText.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			initLoadData();
			break;
		case R.id.layoutSeclect2:
			rec_flag = "1";
			listViewNullText.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			initLoadData();
			break;
		case R.id.layoutSeclect3:
			rec_flag = "3";
			listViewNullText.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			initLoadData();
			break;
		case R.id.layoutSeclect4: // 撰写邮件
			Intent intent = new Intent();
			intent.setClass(this, MailAddActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutSeclect5:
			rec_flag = "5";
			listViewNullText.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			initLoadData();
			break;

		default:
			break;
		}
		if (docPopupWindow != null) {
			docPopupWindow.dismiss();
		}
	}

	/***************************************************************************
	 ******************** initAdapter & LoadData *********************
	 **************************************************************************/
	private void initLoadData() {
		mLastItem = -1;
		sRow = 1;// 起始行从1开始
		// Bumping the generation and dropping mThread lets a new worker start at once, while
		// whatever the old one posts is discarded in handler.
		mLoadGen++;
		mThread = null;
		if (mAdapter == null) {
			// The footer is added before setAdapter; older ListView versions reject a footer added
			// after the adapter is set.
			this.initMoreLayout();
			mAdapter = new MailAdapter(this, dlist, mListView, mailType);
			mListView.setAdapter(mAdapter);

		} else {
			// Keeps exactly one footer by swapping the old instance for a fresh one.
			mListView.removeFooterView(mMoreLayout);
			this.initMoreLayout();
		}
		dlist.clear(); // 刷新清空数据

		mAdapter.notifyDataSetChanged();// 刷新适配器中的数据
		mListView.setSelection(1);
	}

	private void initMoreLayout() {
		mMoreLayout = new LinearLayout(this);
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar pBar = new ProgressBar(this);
		pBar.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(pBar, mLoadingLayoutParams);

		TextView moreTextLbl = new TextView(this);
		moreTextLbl.setText("载入中...");
		mMoreLayout.addView(moreTextLbl, mLoadingLayoutParams);

		mListView.addFooterView(mMoreLayout);
	}

	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires only when the last visible row is the last row overall, the footer while it is
		// attached. For example, first 5, visible 8 and total 13 qualify.
		if (visibleItemCount + firstVisibleItem == totalItemCount) {
			Log.d(toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// 开线程去下载网络数据
			if (mThread == null || !mThread.isAlive()) {
				// Captures the generation now, so the posted message carries the one this request
				// belongs to.
				final int gen = mLoadGen;
				mThread = new Thread() {
					@Override
					public void run() {
						try {
							JSONObject params = new JSONObject();
							params.put("start", sRow);
							// The end row is inclusive: start 11 with PER_NUMS 10 asks for rows 11
							// to 20.
							params.put("end", sRow + StaticParam.PER_NUMS - 1);
							params.put("userid", StaticParam.USER_ID);
							params.put("title", titleStr);
							JSONObject result;
							// Modes "3" and "5" both call sendMailList, with type "0" or "1";
							// every other mode calls mailList with rec_flag.
							if (rec_flag.equals("3")) {
								params.put("type", "0");
								result = HttpComm.getData("sendMailList", params);
							}else if(rec_flag.equals("5")){
								params.put("type", "1");
								result = HttpComm.getData("sendMailList", params);
							} else {
								params.put("rec_flag", rec_flag);
								result = HttpComm.getData("mailList", params);
							}
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = gen;
							msg.obj = result;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// Any failure, including JSON building, posts what 0, which handler
							// reports as a load failure.
							handler.sendMessage(handler.obtainMessage(0, gen, 0));
						}
					}
				};
				mThread.start();
			}
		}
	}

	/***************************************************************************
	 ******************** PopupWindow.OnDismissListener *********************
	 **************************************************************************/
	@Override
	public void onDismiss() {
	}

	@SuppressWarnings("unused")
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		// Reloads from row 1 when coming back to a filled list. On the first resume dlist is still
		// empty, so the load started in onCreate is not repeated.
		if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
