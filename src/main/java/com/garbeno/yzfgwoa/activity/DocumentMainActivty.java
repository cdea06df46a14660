/*
 * Shows a paged list of documents fetched from the server, in one of three modes (pending, done,
 * to-forward) chosen from a popup, and filtered by a source dialog and a search box. Each reset
 * path (initLoadData or initLoadData2) bumps mLoadSeq, clears dlist, restarts at row 1 and adds a
 * fresh "loading" footer. When onScroll sees the footer as the last visible row, loadingData
 * starts one worker thread. That thread requests rows sRow to sRow+PER_NUMS-1 through
 * HttpComm.getData and posts a message tagged with the generation it started under. The handler
 * drops replies from older generations, parses the rest by methodStr, appends items not already in
 * dlist and advances sRow.
 */
package com.garbeno.yzfgwoa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.DocumentAdapter;
import com.garbeno.yzfgwoa.bean.DocListItem;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.DocListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件
 * 
 */
@SuppressLint("NewApi")
public class DocumentMainActivty extends Activity  implements PopupWindow.OnDismissListener{
	private ImageButton back_btn;
	private TextView top_title;
	private TextView listViewNullText;
	private ListView mListView;
	// 定义适配器
	private DocumentAdapter mAdapter;
	// 更多布局
	private LinearLayout mMoreLayout;

	private EditText txt_search;

	private JSONObject jsonResult;
	private MainActivity mactivity;
	private int doc_type = 1;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so every change
	 * must be followed by notifyDataSetChanged on the UI thread.
	 */
	private List<DocListItem> dlist = new ArrayList<DocListItem>();
	private ImageButton top_text;
	private DocListPopupWindow docPopupWindow = null;
	/**
	 * True when StaticParam.USER_ROLE contains the role text anywhere; passed to
	 * DocListPopupWindow when it is built.
	 */
	private Boolean sfy = false;
	/**
	 * Search title sent as "title"; stays empty until a search is submitted and is kept across
	 * mode and source changes.
	 */
	private String titleStr = "";
	/**
	 * Server method name; it also chooses the reply parser in the handler and the user-id key
	 * spelling in the request.
	 */
	private String methodStr;
	/**
	 * Parallel to levelId: the index picked in the source dialog maps a label to a doc_source
	 * value, e.g. index 1 gives label "上级来文" and doc_source 2.
	 */
	private String[] levelStr = { "本级来文", "上级来文" };
	private int[] levelId = { 1, 2 };
	/**
	 * Sent as "doc_from" on every page request; starts at 1.
	 */
	private int doc_source = 1;
	private Context mContext;

	private TextView selectType;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_document_list_new);
		mactivity = new MainActivity();
		mContext = this;
		// initView ends by calling initListView, which calls initLoadData, so the list and footer
		// are ready before initUI builds the popup.
		initView();
		initUI();
	}

	private void initView() {
		// Set before initListView so the first load and the "待收公文" title agree on the mode.
		methodStr = "getDsAndDbList";
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("待收公文");
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnPopwindow();
			}
		});

		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		selectType = (TextView) findViewById(R.id.select);
		selectType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 means no item is preselected; picking one stores the source, relabels the
				// button and resets the list.
				new AlertDialog.Builder(mContext).setTitle("选择来文种类")
				        .setSingleChoiceItems(levelStr, -1, new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {

						        doc_source = levelId[which];
						        selectType.setText(levelStr[which]);
						        // This only resets paging and rebuilds the adapter; the request
						        // itself starts later, when onScroll sees the new footer.
						        initLoadData2();
						        dialog.dismiss();
					        }
				        }).create().show();

			}
		});

		txt_search = (EditText) findViewById(R.id.txt_search);
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Searches on editor action 5 or 6 or on an Enter key event; returning true
				// consumes the action.
				if ((actionId == 6 || actionId == 5)
				        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
					titleStr = txt_search.getText().toString().trim();
					initLoadData2();
					return true;
				}
				return false;
			}
		});

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initListView();
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, // 当前ListView
			        View arg1, // 当前点击ListView某一项
			        int position, // 当前点击项ListView中的下标
			        long arg3) {

				// The footer occupies position dlist.size(), so tapping the loading row does
				// nothing.
				if (position >= dlist.size()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(DocumentMainActivty.this, DocumentInfoActivity.class);
				// lzid is the string "null" for pending-to-do items, and ybid is set only for
				// those items; the extra named "getDsAndDbList" carries the current method name in
				// every mode.
				intent.putExtra("docuid", dlist.get(position).getId());
				intent.putExtra("type", dlist.get(position).getType());
				intent.putExtra("lzid", dlist.get(position).getLzId());
				intent.putExtra("ybid", dlist.get(position).getYbid());
				intent.putExtra("getDsAndDbList", methodStr);
				startActivity(intent);
			}

		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// onScroll also fires on layout changes; comparing with mLastItem stops repeated
				// triggers at the same position, and sRow stays -1 until initLoadData has run.
				if (mLastItem != firstVisibleItem && sRow != -1) {
					loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}

		});

		initLoadData();

	}

	private void initUI() {
		// 初始化DocListPopupWindow
		if (StaticParam.USER_ROLE.indexOf("公文收发员") > -1) {
			sfy = true;
		}else{
			sfy = false;
		}
		docPopupWindow = new DocListPopupWindow(this, sfy);
		docPopupWindow.setOnDismissListener(this);
	}

	private void OnPopwindow() {
		if (docPopupWindow == null) {
			return;
		}

		int[] location = new int[2];
		View viewPopup = findViewById(R.id.top_text);
		if (viewPopup != null) {
			viewPopup.getLocationOnScreen(location);
		}

		// 此处定义弹出框动画
		docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		// Drops the popup below the top_text button, shifted 10 px right.
		docPopupWindow.showAsDropDown(viewPopup, 10, 0);
	}

	/**
	 * Switches mode by the clicked row id; an unknown id keeps the current mode but still reloads.
	 * The reload goes through initLoadData, which keeps the existing adapter.
	 */
	public void OnclickTestListener(View v) {

		switch (v.getId()) {
		case R.id.layoutSeclect1:
			top_title.setText("待收公文");
			methodStr = "getDsAndDbList";
			break;
		case R.id.layoutSeclect2:
			top_title.setText("已办公文");
			methodStr = "getDocYbList";
			break;
		case R.id.layoutSeclect3:
			top_title.setText("待转公文");
			methodStr = "getDocDzList";
			break;

		default:
			break;
		}
		// A previous empty result may have hidden the list, so visibility is restored before
		// reloading.
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		initLoadData();

		if (docPopupWindow != null) {
			docPopupWindow.dismiss();
		}

	}

	/**
	 * First visible position when the last load was triggered; -1 lets the next onScroll trigger a
	 * load.
	 */
	private int mLastItem = -1;
	/**
	 * 1-based first row of the next page to request.
	 */
	private int sRow = -1;
	/**
	 * Load generation: each reset increments it, and the handler ignores replies tagged with an
	 * older value.
	 */
	private int mLoadSeq = 0;

	/*
	 * 此处选择开始行数，先执行一次加载数据，随后在滚到底部添加数据
	 */
	private void initLoadData() {
		mLastItem = -1;
		sRow = 1;
		mLoadSeq++;
		if (mAdapter == null) {
			// 初始化底部加载过多样式
			initMoreLayout();

			// 初始化DocumentAdapter
			mAdapter = new DocumentAdapter(DocumentMainActivty.this, dlist);
			// 把适配器绑定到ListView上
			mListView.setAdapter(mAdapter);
		} else {
			// initMoreLayout always builds a new footer, so the old one must be removed first or
			// two footers would stack.
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		// Scrolls to position 1, which is the footer when dlist is empty.
		mListView.setSelection(1);
	}

	/*
	 * 重新创建适配器并从第一行重新加载数据
	 */
	private void initLoadData2() {
		// Like initLoadData but always builds a new adapter, and it also restores list visibility.
		mLastItem = -1;
		sRow = 1;
		mLoadSeq++;
		dlist.clear();
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mListView.removeFooterView(mMoreLayout);
		initMoreLayout();
		// 初始化DocumentAdapter
		mAdapter = new DocumentAdapter(DocumentMainActivty.this, dlist);
		// 把适配器绑定到ListView上
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}

	/**
	 * Shared sizing for both children of each footer.
	 */
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
	        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	private void initMoreLayout() {

		mMoreLayout = new LinearLayout(this);
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(progressBar, mLoadingLayoutParams);

		TextView moreTextView = new TextView(this);
		moreTextView.setText("载入中...");
		mMoreLayout.addView(moreTextView, mLoadingLayoutParams);

		// The footer counts in totalItemCount, so it becoming the last visible row is what makes
		// loadingData fire.
		mListView.addFooterView(mMoreLayout);

	}

	private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// E.g. 10 items plus footer gives totalItemCount 11; with firstVisibleItem 5 and 6 rows
		// visible, lastItem is 11 and a load starts.
		int lastItem = firstVisibleItem + visibleItemCount;
		if (lastItem == totalItemCount) {
			Log.d(DocumentMainActivty.this.toString(), "开线程去下载网络数据");
			// Recorded before the thread check, so a trigger dropped while a worker runs does not
			// retry until the first visible row changes.
			mLastItem = firstVisibleItem;

			// At most one worker at a time; a trigger while one is alive is dropped.
			if (mThread == null || !mThread.isAlive()) {
				// 开启一个线程
				final int seq = mLoadSeq;
				mThread = new Thread() {
					@Override
					public void run() {
						try {
							JSONObject data = new JSONObject();
							data.put("sRow", sRow);
							// E.g. sRow 1 with PER_NUMS 10 asks for rows 1 to 10, then 11 to 20
							// after sRow advances.
							data.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							data.put("depid", StaticParam.DEPT_ID);
							data.put("doc_from", doc_source);
							// The done-list request uses the key "userId"; the other modes use
							// "userid".
							if (methodStr.equals("getDocYbList")) {
								data.put("userId", StaticParam.USER_ID);
							} else {
								data.put("userid", StaticParam.USER_ID);
							}
							data.put("title", titleStr);
							// jsonResult is written on this thread and read in handleMessage on
							// the UI thread.
							jsonResult = HttpComm.getData(methodStr, data);
							System.out.println(data.toString());
							
							Message mMsg = new Message();
							mMsg.what = 1;
							mMsg.arg1 = seq;
							handler.sendMessage(mMsg);
						} catch (Exception e) {
							e.printStackTrace();
							// Failure reply: what 0, with the same generation in arg1.
							handler.sendMessage(handler.obtainMessage(0, seq, 0));
						}
					}
				};
				mThread.start();
			}
		}
	}

	/*
	 * 子线程用来接收到新的参数,然后可以向ui线程中添加数据
	 */
	private Thread mThread;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stale reply after a reset: the result is discarded and mThread and mLastItem are
			// cleared. The refresh then lets the next onScroll start a load for the current
			// generation.
			if (msg.arg1 != mLoadSeq) {
				mThread = null;
				mLastItem = -1;
				mAdapter.notifyDataSetChanged();
			} else if (msg.what != 1) {
				// Removing the footer stops the spinner; the list keeps whatever was already
				// loaded.
				mListView.removeFooterView(mMoreLayout);
				Toast.makeText(DocumentMainActivty.this, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(DocumentMainActivty.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			} else {
				try {
					// Only errorCode 0 is parsed; a null reply or any other code just removes the
					// footer.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						if (methodStr.equals("getDsAndDbList")) {
							JSONObject result = jsonResult.getJSONObject("result");

							JSONArray listDs = result.getJSONArray("dsDocList");
							JSONArray listDb = result.getJSONArray("dbDocList");

							if (listDs.length() == 0) {
								listDb.length();
							}
							// A short page marks the end, e.g. 4 pending plus 3 to-do items with
							// PER_NUMS 10 gives 7 and the footer is removed.
							if (listDs.length() + listDb.length() < StaticParam.PER_NUMS) {
								mListView.removeFooterView(mMoreLayout);
							}
							for (int i = 0; i < listDs.length(); i++) {
								JSONObject obj = (JSONObject) listDs.get(i);
								DocListItem docListItem = new DocListItem();
								docListItem.setId(obj.getString("docuid"));
								docListItem.setTitle(obj.getString("title"));
								docListItem.setType(obj.getString("typeName"));
								docListItem.setLzId(obj.getString("lzid"));
								// isNull covers both a missing key and JSON null; a non-numeric
								// count makes parseInt throw, ending the page at the catch below.
								if (obj.isNull("attatchNums") || obj.getString("attatchNums") == null
								        || obj.getString("attatchNums").equals("")) {
									docListItem.setHave_file(0);
								} else {
									docListItem.setHave_file(Integer.parseInt(obj.getString("attatchNums")));
								}

								// The subtitle is department, send time and type, separated by
								// four spaces.
								docListItem.setContent(obj.getString("fwdepartname") + "    "
								        + obj.getString("send_time") + "    " + obj.getString("typeName"));
								// Uses DocListItem.equals to skip items already listed, e.g. rows
								// shifted between pages.
								if (!dlist.contains(docListItem)) {
									dlist.add(docListItem);
								}
							}
							for (int i = 0; i < listDb.length(); i++) {
								JSONObject obj = (JSONObject) listDb.get(i);
								DocListItem docListItem = new DocListItem();
								docListItem.setId(obj.getString("docuid"));
								docListItem.setTitle(obj.getString("title"));
								docListItem.setType(obj.getString("typeName"));
								docListItem.setYbid(obj.getString("ybid"));
								if (obj.isNull("attatchNums") || obj.getString("attatchNums") == null
								        || obj.getString("attatchNums").equals("")) {
									docListItem.setHave_file(0);
								} else {
									docListItem.setHave_file(Integer.parseInt(obj.getString("attatchNums")));
								}
								docListItem.setLzId("null");
								docListItem.setContent(obj.getString("fwdepartname") + "    "
								        + obj.getString("send_time") + "    " + obj.getString("typeName"));
								if (!dlist.contains(docListItem)) {
									dlist.add(docListItem);
								}
							}
						} else if (methodStr.equals("getDocYbList")) {
							JSONArray list = jsonResult.getJSONArray("result");
							if (list.length() < StaticParam.PER_NUMS) {
								mListView.removeFooterView(mMoreLayout);
							}
							for (int i = 0; i < list.length(); i++) {
								JSONObject obj = (JSONObject) list.get(i);
								DocListItem docListItem = new DocListItem();
								docListItem.setId(obj.getString("docuid"));
								docListItem.setTitle(obj.getString("title"));
								// Done items get a fixed type label and show bltime instead of
								// send_time.
								docListItem.setType("已办公文");

								if (obj.isNull("attatchNums") || obj.getString("attatchNums") == null
								        || obj.getString("attatchNums").equals("")) {
									docListItem.setHave_file(0);
								} else {
									docListItem.setHave_file(Integer.parseInt(obj.getString("attatchNums")));
								}

								docListItem.setContent(obj.getString("fwdepartname") + "    "
								        + obj.getString("bltime") + "    " + "已办公文");
								if (!dlist.contains(docListItem)) {
									dlist.add(docListItem);
								}
							}
						} else if (methodStr.equals("getDocDzList")) {
							JSONArray list = jsonResult.getJSONArray("result");
							if (list.length() < StaticParam.PER_NUMS) {
								mListView.removeFooterView(mMoreLayout);
							}
							for (int i = 0; i < list.length(); i++) {
								JSONObject obj = (JSONObject) list.get(i);
								DocListItem docListItem = new DocListItem();
								docListItem.setId(obj.getString("docuid"));
								docListItem.setTitle(obj.getString("title"));
								docListItem.setType(obj.getString("typeName"));

								if (obj.isNull("attatchNums") || obj.getString("attatchNums") == null
								        || obj.getString("attatchNums").equals("")) {
									docListItem.setHave_file(0);
								} else {
									docListItem.setHave_file(Integer.parseInt(obj.getString("attatchNums")));
								}

								docListItem.setContent(obj.getString("fwdepartname") + "    "
								        + obj.getString("swtime") + "    " + obj.getString("typeName"));
								if (!dlist.contains(docListItem)) {
									dlist.add(docListItem);
								}
							}
						}
						mAdapter.notifyDataSetChanged();
						// Returns the view to the row where the load was triggered, so new rows
						// appear below it.
						mListView.setSelection(mLastItem);
						// An empty result hides the list and shows the empty text; sRow advances
						// only while something is listed.
						if (dlist.size() < 1) {
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							sRow += StaticParam.PER_NUMS;
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					} else {
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (JSONException e) {
					// On a parse error, items appended so far are shown, but sRow is not advanced
					// and the footer stays.
					mAdapter.notifyDataSetChanged();
					Log.e("JSONException", e.getLocalizedMessage());
				} catch (Exception e) {
					mAdapter.notifyDataSetChanged();
					Log.e("JSONException", e.getLocalizedMessage());
				}
			}
		}
	};

	@Override
	protected void onResume() {
		// After returning from a detail screen the list is reloaded from row 1. On the first
		// resume dlist is still empty, so the load started in onCreate is not reset.
		if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();

	}

	@Override
	public void onDismiss() {

	}
}
