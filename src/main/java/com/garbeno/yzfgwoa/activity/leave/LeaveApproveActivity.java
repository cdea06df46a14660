/*
 * Lists leave requests for the current user to examine, filtered by a status code picked from a
 * drop-down popup, and loads more rows as the list is scrolled to its end. initLoadData resets the
 * paging state, clears the shared list and re-adds a loading footer. The next scroll callback then
 * calls loadingData, which fetches one page on a background thread and posts it to handler. The
 * handler appends the rows, advances sRow and removes the footer. mLoadGen ties each request to
 * the reset it belongs to, so a page requested under an earlier filter is dropped.
 */
package com.garbeno.yzfgwoa.activity.leave;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.leave.LeaveApproveAdapter;
import com.garbeno.yzfgwoa.bean.LeaveApprove;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.LeavePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveApproveActivity extends Activity implements PopupWindow.OnDismissListener {

	
	private TextView top_title, listViewNullText;//标题
	private ImageButton back_btn, top_text;//返回键,筛选键
	private LeavePopupWindow leavePopupWindow;
	/**
	 * Filter code sent to the server and checked on row clicks: "1", "2" and "3" match the
	 * pending, passed and rejected titles set in OnclickTestListener.
	 */
	private String status = "1";
	private ListView mListView;
	private LeaveApproveAdapter mAdapter;
	private Context mContext;
	private LinearLayout mMoreLayout;
	private List<LeaveApprove> dlist = new ArrayList<LeaveApprove>();
	private JSONObject jsonResult;
	private Thread mThread;
	/**
	 * Incremented by each initLoadData. A background load carries the value it started with, and
	 * the handler ignores any message whose arg1 no longer matches.
	 */
	private int mLoadGen;
	/**
	 * firstVisibleItem of the last scroll that reached the bottom, also used to restore the
	 * position after rows are added. Reset to -1 so the first onScroll after a reset is never
	 * skipped.
	 */
	private int mLastItem = -1;
	/**
	 * Stays -1 until the first initLoadData sets it to 1, which keeps onScroll from loading
	 * anything before the adapter exists.
	 */
	private int sRow = -1;// 记录请求的位置，应对于查询条件：sRow
	private final LayoutParams mLoadingLayoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);// activity 添加到集合
		setContentView(R.layout.activity_leaveapprove);
		mContext = this;
		initView();
		initUI();
	}

	private void initView() {
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("待审批");
		listViewNullText=(TextView)findViewById(R.id.listview_nulltext);		
		// 返回键
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 标题右键，弹出筛选框
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				OnPopwindow();
			}
		});
		initListView();
	}

	private void initUI() {
		leavePopupWindow = new LeavePopupWindow(this, false);
		leavePopupWindow.setOnDismissListener(this);
	}

	// 弹出框
	private void OnPopwindow() {
		// Does nothing if initUI has not run yet. The popup opens below the filter button, shifted
		// 10 px to the right.
		if (leavePopupWindow == null)
			return;
		int location[] = new int[2];
		View v = findViewById(R.id.top_text);
		if (v != null)
			v.getLocationOnScreen(location);
		leavePopupWindow.setAnimationStyle(R.style.AnimationPreview);
		leavePopupWindow.showAsDropDown(v, 10, 0);
	}

	// 弹出框选项点击
	public void OnclickTestListener(View view) {
		// Every option, including the one that opens the user's own leave list, resets paging and
		// reloads; the fourth option leaves status unchanged.
		switch (view.getId()) {
		case R.id.layoutSeclect1:
			top_title.setText("待审批");
			status = "1";
			break;
		case R.id.layoutSeclect2:
			top_title.setText("已通过");
			status="2";
			break;
		case R.id.layoutSeclect3:
			top_title.setText("已驳回");
			status="3";
			break;
		case R.id.layoutSeclect4:
			Intent object=new Intent(mContext, MyLeaveActivity.class);
			startActivity(object);
			break;

		default:
			break;
		}
		// The empty-text view may still be showing from an earlier empty result, so the list is
		// made visible again before reloading.
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		initLoadData();
		if (leavePopupWindow != null) {
			leavePopupWindow.dismiss();
		}
	}

	public void onDismiss() {
		// 隐藏弹出框
		if (leavePopupWindow != null) {
			leavePopupWindow.dismiss();
		}
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or beyond dlist.size() belong to the loading footer, which has no
				// row to open.
				if (position >= dlist.size())
					return;
				Intent intent = new Intent();
				// Only pending rows open the approval screen, which needs both the examine id and
				// the leave id. Other rows open the leave detail screen, keyed by the leave id
				// alone.
				if ("1".equals(status)) {
					intent.putExtra("id", dlist.get(position).getId());
					intent.putExtra("leaveId", dlist.get(position).getLeaveId());
					intent.setClass(mContext, LeaveApproveInfoActivity.class);
				} else {
					intent.putExtra("id", dlist.get(position).getLeaveId());
					intent.setClass(mContext, LeaveInfoActivity.class);
				}
				startActivity(intent);
			}
		});

		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Skips repeated callbacks for the same first visible row and any callback before
				// the first reset. loadingData itself tests whether the bottom was reached.
				if (mLastItem == firstVisibleItem || sRow == -1)
					return;
				loadingData(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});

		initLoadData();
	}

	// 加载初始化数据
	private void initLoadData() {
		// 重置分页变量
		mLastItem = -1;
		// Bumping the generation makes any page still in flight stale. mThread is dropped rather
		// than stopped, so the next load starts a new thread even if the old one is still running.
		mLoadGen++;
		mThread = null;
		sRow = 1;
		// On first use the footer is added before setAdapter, which is the order older ListView
		// versions require for footers.
		if (mAdapter == null) {
			// 初始化listView的底部提示
			initMoreLayout();

			mAdapter = new LeaveApproveAdapter(this, dlist);
			mListView.setAdapter(mAdapter);

		} else {
			// The old footer must be removed first, because initMoreLayout always adds a new view
			// and would otherwise stack a second footer.
			mListView.removeFooterView(mMoreLayout);
			// 重新添加底部布局
			initMoreLayout();
		}

		// 清空已有数据
		dlist.clear();
		// Once the list is empty only the footer remains, so the next onScroll finds the bottom
		// reached and requests the first page.
		mAdapter.notifyDataSetChanged();

		mListView.setSelection(1);

	}

	// 初始化 加载页面
	private void initMoreLayout() {
		mMoreLayout = new LinearLayout(mContext);
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.VERTICAL);
		ProgressBar pbar = new ProgressBar(mContext);
		pbar.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(pbar, mLoadingLayoutParams);
		TextView loadingText = new TextView(mContext);
		loadingText.setText("载入中...");
		mMoreLayout.addView(loadingText, mLoadingLayoutParams);
		mListView.addFooterView(mMoreLayout);
	}

	// 加载listview滚动加载数据
	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 是否滚动到了最底部
		if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
			Log.d(this.toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;// 记录上一条已完成请求的位置
			// Only one load runs at a time, so further bottom hits are ignored while the thread is
			// alive.
			if (mThread == null || !mThread.isAlive()) {
				// Captured on the UI thread so the result is tagged with the reset it was
				// requested for.
				final int gen = mLoadGen;
				mThread = new Thread() {
					public void run() {
						try {
							JSONObject param = new JSONObject();
							param.put("sRow", sRow);
							// Rows are requested as an inclusive range. With PER_NUMS of 10 and
							// sRow 1, this asks for rows 1 to 10, and the next page asks for rows
							// 11 to 20.
							param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							param.put("userid", StaticParam.USER_ID);
							param.put("status", status);
							param.put("type", "1");
							// The result is passed to the main thread in message 1, with the
							// load generation it was requested for.
							JSONObject result = HttpComm.getData("leaveExamineList", param);
							Message message = new Message();
							message.what = 1;
							message.arg1 = gen;
							message.obj = result;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							// A failure posts code 0 with the same generation and lands in the
							// default branch.
							handler.sendMessage(handler.obtainMessage(0, gen, 0));
						}
					}
				};
				mThread.start();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Discards a page that was requested before the latest reset.
				if (msg.arg1 != mLoadGen)
					break;
				jsonResult = (JSONObject) msg.obj;
				try {
					// A null result only hides the footer, with no message to the user.
					if (jsonResult == null) {
						mListView.removeFooterView(mMoreLayout);
						return;
					}
					int errCode = jsonResult.getInt("errorCode");
					if (errCode == 0) {
						JSONArray jsonArray = jsonResult
								.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonArray.get(i);
							LeaveApprove doc = new LeaveApprove();
							doc.setReason(jsonObj.getString("title"));
							doc.setId(jsonObj.getInt("id"));
							doc.setLeaveId(jsonObj.getInt("leave_id"));
							doc.setType(jsonObj.getString("l_type_name"));
							doc.setCreatetime(jsonObj.getString("create_time"));
							doc.setName(jsonObj.getString("user_name"));
							// A row that LeaveApprove's equals finds already in dlist is not added
							// again.
							if (!dlist.contains(doc)) {
								dlist.add(doc);
							}
						}
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mLastItem);// 当数据加载完毕后，滚动条保持加载完后的位置
						// An empty list swaps in the empty-text view. sRow advances by one page
						// whenever dlist holds any row, even if this page added none.
						if (dlist.size() < 1) {
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							sRow += StaticParam.PER_NUMS;// 下一次请求的起始位置
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						mListView.removeFooterView(mMoreLayout);
					} else {
						// A non-zero errorCode only hides the footer.
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (Exception e) {
					// A missing key or a non-object array entry lands here. Rows added before the
					// failure stay in dlist and are still shown.
					e.printStackTrace();
					mAdapter.notifyDataSetChanged();
					mListView.removeFooterView(mMoreLayout);
					Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				}
				break;
			// Any message code other than 1 from the current load shows the load-failure toast.
			default:
				if (msg.arg1 != mLoadGen)
					break;
				mListView.removeFooterView(mMoreLayout);
				Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e("", "数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};
	

	@Override
	protected void onResume() {
		// Reloads only when the list already has rows. This skips the first resume after onCreate,
		// whose load is already under way, and refreshes the list each time the activity returns,
		// for example from a detail screen.
		if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

}
