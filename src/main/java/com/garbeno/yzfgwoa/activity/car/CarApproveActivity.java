/*
 * Shows the current user's car-use approval requests as a paged list, filtered by a status picked
 * from a drop-down popup. When the list is scrolled to its bottom, a background thread fetches the
 * next page and posts the JSON result to the main-thread handler. The handler appends the rows and
 * advances the start row. initLoadData resets paging, the footer and the list, and bumps a
 * generation counter that each message carries, so replies from a fetch begun before the reset are
 * dropped. Tapping a row opens a detail screen chosen by the current status.
 */
package com.garbeno.yzfgwoa.activity.car;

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

public class CarApproveActivity extends Activity implements PopupWindow.OnDismissListener{
	private TextView top_title;//标题栏
	private ImageButton top_text;
	private ImageButton back_btn;  //返回键
	/**
	 * Sent as the "status" request field and also used on item click to pick which detail screen
	 * opens.
	 */
	private String status="1";//1表示待审核  2表示通过  3表示驳回
	private List<LeaveApprove> dlist = new ArrayList<LeaveApprove>();
	private Context mContext;
	private ListView mListView;
	private TextView listViewNullText;//无项目时显示的文字
	private String method = "carExamineList";
	/**
	 * First visible position at the last fetch, or -1 after a reset; onScroll skips events at this
	 * same position so one bottom-reached state starts at most one fetch.
	 */
	private int mLastItem = -1;
	/**
	 * 1-based first row of the next page to request; -1 makes onScroll ignore scrolling.
	 */
	private int sRow = -1;
	private Thread mThread;
	/**
	 * Incremented on every reset and captured by each fetch thread.
	 */
	private int mGeneration;
	private LinearLayout mMoreLayout;
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LeaveApproveAdapter mAdapter;
	private LeavePopupWindow carPopupWindow;
	private int type;
	/**
	 * Runs on the main thread. The worker thread posts what=1 with the response in obj, or what=0
	 * when the request fails.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Responses from a fetch started before the last reset are ignored.
			if (msg.arg1 != mGeneration) {
				return;
			}
			if (msg.what == 1) {
				JSONObject jsonResult = (JSONObject) msg.obj;
				try {
					// A null result (the request returned nothing) lands in the else branch, which
					// only hides the footer, with no toast.
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {

						JSONArray jsonArray = jsonResult.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							LeaveApprove leave = new LeaveApprove();
							JSONObject productObject = jsonArray
									.getJSONObject(i);
							leave.setDate(productObject.getString("usedate"));
							leave.setCreatetime(productObject.getString("create_time"));
							leave.setId(productObject.getInt("id"));
							leave.setReason(productObject.getString("usereason"));
							leave.setName(productObject.getString("user_name"));
							leave.setLeaveId(productObject.getInt("leave_id"));
							// Relies on LeaveApprove's equality so a row already shown is not
							// added twice if pages overlap.
							if (!dlist.contains(leave)) {
								dlist.add(leave);
							}
						}
						mAdapter.notifyDataSetChanged();
						// Restores the scroll position the user was at when the fetch began.
						mListView.setSelection(mLastItem);
						if (dlist.size() < 1) {
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							// Paging moves on only when the list holds rows. For example, if
							// PER_NUMS were 10, the first request asks for rows 1 to 10 and the
							// next for 11 to 20.
							sRow += StaticParam.PER_NUMS;
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						// The loading footer is removed on every outcome, so it never stays after
						// a reply.
						mListView.removeFooterView(mMoreLayout);

					} else {
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (Exception e) {
					Log.w("", e.toString());
				}
			} else {
				// what is 0 here because the worker's catch block sends a message without setting
				// it.
				mListView.removeFooterView(mMoreLayout);
				Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e("","数据加载失败，请确保网络、服务正常！");
			}
		}
	};
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_leaveapprove);
		mContext = this;
		initView();
		initUI();
	}
	private void initView() {
		top_title=(TextView)findViewById(R.id.top_title);
		top_title.setText("待审批");
		top_text=(ImageButton)findViewById(R.id.top_text);
	      listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		back_btn=(ImageButton)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OnPopwindow();
            }
        });
		initListView();
	}
	private void initUI() {
        carPopupWindow = new LeavePopupWindow(this, false);
        carPopupWindow.setOnDismissListener(this);
    }
    private void OnPopwindow() {
        if (carPopupWindow == null) {
            return;
        }
        int[] location = new int[2];
        View v = findViewById(R.id.top_text);

        if (v != null) {
            v.getLocationOnScreen(location);
        }
        carPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        carPopupWindow.showAsDropDown(v, 10, 0);
    }
    /**
     * Each status choice retitles the screen and reloads from row 1. The fourth choice opens
     * MyCarActivity but still falls through to reload the current list and close the popup.
     */
    public void OnclickTestListener(View v) {
        switch (v.getId()) {
            case R.id.layoutSeclect1:
                top_title.setText("待审批");
                status="1";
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
            	Intent intent = new Intent(mContext, MyCarActivity.class);
            	startActivity(intent);
            	break;
        }
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        initLoadData();
        if (carPopupWindow != null) {
            carPopupWindow.dismiss();
        }
    }
    @Override
    public void onDismiss() {
        // Also invoked as the popup's own dismiss listener, so this second dismiss call acts on an
        // already-closing window.
        if (carPopupWindow != null) {
        	carPopupWindow.dismiss();
        }
    }
	private void initListView() {

		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the list size belong to the footer view and carry no data.
				if (position >= dlist.size()) {
					return;
				}
				Intent intent = new Intent();
				if("1".equals(status)){
					intent.putExtra("id", dlist.get(position).getId());
					intent.setClass(mContext, CarApproveInfoActivity.class);
					intent.putExtra("leaveId", dlist.get(position).getLeaveId());
				}else{
					// For processed requests the detail screen gets leave_id under "id", while
					// pending ones get both the row id and leave_id.
					intent.putExtra("id", dlist.get(position).getLeaveId());//传入主键id
					intent.setClass(mContext, CarInfoActivity.class);
				}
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
				if (mLastItem == firstVisibleItem) {
					return;
				}
				if (sRow == -1) {
					return;
				}
				loadingData(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}

		});
		// Called after the scroll listener is set so sRow becomes 1 and the first layout pass,
		// which reaches the bottom of the short list, triggers the first fetch.
		initLoadData();
	}

	/**
	 * 初始化数据
	 */
	private void initLoadData() {
		mLastItem = -1;
		sRow = 1;
		// Any reply still in flight from the old status now carries a stale generation.
		mGeneration++;
		// Dropping the reference lets a new fetch start even while an old thread is still running.
		mThread = null;
		if (mAdapter == null) {
			initMoreLayout();
			mAdapter = new LeaveApproveAdapter(this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			// The old footer may already be gone; a fresh one is created each reset and added back
			// to show loading.
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		// Clears the list through the shared dlist that the adapter was built on, so the adapter
		// sees the same list object.
		mListView.setSelection(1);
	}

	/**
	 * 初始化列表底部的加载中布局
	 */
	private void initMoreLayout() {
		mMoreLayout = new LinearLayout(mContext);
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.VERTICAL);
		ProgressBar mProgressBar = new ProgressBar(mContext);
		mProgressBar.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(mProgressBar, mLoadingLayoutParams);
		TextView mTextView = new TextView(mContext);
		mTextView.setText("载入中...");
		mMoreLayout.addView(mTextView, mLoadingLayoutParams);
		mListView.addFooterView(mMoreLayout);
	}

	/**
	 * 滚动到列表底部时开线程加载下一页数据
	 */
	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts in totalItemCount, so this holds when the last row or the footer is on
		// screen.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			Log.d(this.toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// Only one fetch for the current list runs at a time. A bottom-reached event while its
			// thread is alive is dropped, not queued.
			if ((mThread == null)||(!mThread.isAlive())) {
				// Copied into a local so the thread reports the generation it was started under,
				// not the value at reply time.
				final int generation = mGeneration;
				mThread = new Thread() {
					@Override
					public void run() {
						try {
							JSONObject jobject = new JSONObject();
							jobject.put("sRow", sRow);
							// eRow is inclusive, giving exactly PER_NUMS rows per request.
							jobject.put("eRow", sRow + StaticParam.PER_NUMS
									- 1);
							jobject.put("userid", StaticParam.USER_ID);
							jobject.put("status", status);
							JSONObject result =
									HttpComm.getData(method, jobject);
							Message message = new Message();
							message.what = 1;
							message.arg1 = generation;
							message.obj = result;
							handler.sendMessage(message);
			
						} catch (Exception e) {
							// Any failure, from building the request to the network call, becomes
							// a what=0 message that the handler shows as a toast.
							e.printStackTrace();
							Message message = new Message();
							message.arg1 = generation;
							handler.sendMessage(message);
						}

					}
				};
				mThread.start();
			}
		}

	}
	@Override
	protected void onResume() {
		// Reloads from the first page when returning to a non-empty list, so rows changed on a
		// detail screen are refetched. On the first resume after onCreate, dlist is still empty
		// and the load already started is left alone.
		if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

}
