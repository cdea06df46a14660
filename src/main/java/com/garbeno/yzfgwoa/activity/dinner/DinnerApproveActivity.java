/*
 * Shows the current user's meal-approval records for one status code ("1", "2" or "3", chosen from
 * a popup menu) and loads them page by page as the list scrolls. initLoadData resets the paging
 * state, increments a generation counter and leaves only the "loading" footer in the list. When
 * that footer comes into view, onScroll calls loadingData, which starts a background thread to
 * fetch one page. The thread posts the JSON result, tagged with its generation, to the main-thread
 * handler. The handler drops results from older generations, adds rows not already listed, moves
 * sRow forward by one page and removes the footer.
 */
package com.garbeno.yzfgwoa.activity.dinner;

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
import android.view.ViewGroup.LayoutParams;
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

public class DinnerApproveActivity extends Activity implements PopupWindow.OnDismissListener {
	private Context mContext;
	private TextView top_title;
	private TextView listViewNullText;
	private ImageButton back_btn,top_text;
	/**
	 * Filter code sent as the "status" parameter; OnclickTestListener sets it to "1", "2" or "3".
	 * The item-click listener uses it to pick the screen a row opens.
	 */
	private String status = "1";
	private List<LeaveApprove> dlist = new ArrayList<>();
	private ListView mListView;
	private LeaveApproveAdapter mAdapter;
	/**
	 * First visible position at the last fetch trigger, or -1 after a reset; onScroll skips
	 * callbacks that report the same position again.
	 */
	private int mLastItem= -1;
	private LinearLayout mMoreLayout;
	/**
	 * 1-based start row of the next page. It stays -1 until the first initLoadData, so onScroll
	 * ignores callbacks before then.
	 */
	private int sRow = -1;
	private final LinearLayout.LayoutParams mLoadingLayoutParams =
			new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
	private JSONObject jsonResult;
	private LeavePopupWindow leavePopupWindow;
	private Thread mThread;
	/**
	 * Incremented by every initLoadData; each fetch message carries the generation it started
	 * under in arg1, and mThreadGen records the generation of the current thread.
	 */
	private int mLoadGen = 0;
	private int mThreadGen = -1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_leaveapprove);
		mContext = this;
		initView();
		initUI();
	}

	private void initView() {
		top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText("待审批");
		listViewNullText = (TextView)findViewById(R.id.listview_nulltext);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		top_text = (ImageButton)findViewById(R.id.top_text);
		top_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnPopwindow();
			}
		});
		initListView();
	}

	private void initUI() {
		leavePopupWindow = new LeavePopupWindow(this, false);
		leavePopupWindow.setOnDismissListener(this);
	}
	/**
	 * Shows the filter popup as a drop-down under the top_text button, shifted 10 px to the right.
	 */
	private void OnPopwindow() {
		if(leavePopupWindow == null){
			return;
		}
		int[] location = new int[2];
		View anchorLoc = findViewById(R.id.top_text);
		if(anchorLoc != null){
			anchorLoc.getLocationOnScreen(location);
		}
		leavePopupWindow.setAnimationStyle(R.style.AnimationPreview);
		leavePopupWindow.showAsDropDown(anchorLoc,10,0);
	}

	/**
	 * Its public (View) signature fits a layout onClick binding. Each choice reloads the list; the
	 * fourth option opens MyDinnerActivity and leaves the status unchanged before that reload.
	 */
	public void OnclickTestListener(View view) {
		switch (view.getId()){
			case R.id.layoutSeclect1:
				top_title.setText("待审批");
				status = "1";
				break;
			case R.id.layoutSeclect2:
				top_title.setText("已通过");
				status = "2";
				break;
			case R.id.layoutSeclect3:
				top_title.setText("已驳回");
				status = "3";
				break;
			case R.id.layoutSeclect4:
				startActivity(new Intent(mContext,MyDinnerActivity.class));
				break;
		}
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		initLoadData();
		if (leavePopupWindow != null){
			leavePopupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		if (leavePopupWindow != null){
			leavePopupWindow.dismiss();
		}
	}

	private void initListView(){
		mListView = (ListView)findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				//底部“载入中”不是数据项
				if (i >= dlist.size()) {
					return;
				}
				// Pending rows (status "1") open the approval screen with both id and leaveId;
				// other rows open the detail screen with the leave id passed as "id".
				Intent intent = new Intent();
				if ("1".equals(status)){
					intent.putExtra("id",dlist.get(i).getId());
					intent.putExtra("leaveId",dlist.get(i).getLeaveId());
					intent.setClass(mContext, DinnerApproveInfoActivity.class);
				}else {
					intent.putExtra("id",dlist.get(i).getLeaveId());
					intent.setClass(mContext, DinnerInfoActivity.class);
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
				// An unchanged position or a list that has not been reset yet causes no fetch.
				if (mLastItem == firstVisibleItem || sRow == -1) {
					return;
				}
				loadingData(view,firstVisibleItem,visibleItemCount,totalItemCount);
			}
		});
		//1、第一次进入加载数据
		initLoadData();
	}
	/**
	 * Clearing dlist leaves only the new footer in the list, so the next onScroll reports, for
	 * example, first=0, visible=1, total=1. Since 0+1==1 and mLastItem is -1, the first page fetch
	 * starts.
	 */
	private void initLoadData() {
		mLastItem = -1;   //重置上一次滑动的Item
		sRow = 1;     //重置开始行号
		// A new generation makes the handler discard results of fetches started before this reset.
		// It also lets loadingData start a new thread while an older one is still running.
		mLoadGen++;
		if (mAdapter == null) {
			initMoreLayout();//初始化载入布局
			mAdapter = new LeaveApproveAdapter(this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			// The handler removes the footer after each page, so it is removed (a no-op if already
			// gone) and rebuilt here so the list has exactly one footer.
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		dlist.clear();
		mAdapter.notifyDataSetChanged();

		mListView.setSelection(1);//滑动到第二个item显示“载入中”
	}
	/**
	 * Builds a new footer (spinner and text), attaches it to the list and replaces the mMoreLayout
	 * reference that later removals use.
	 */
	private void initMoreLayout() {
		mMoreLayout = new LinearLayout(mContext);
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.VERTICAL);

		ProgressBar pb = new ProgressBar(mContext);
		pb.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(pb, mLoadingLayoutParams);

		TextView mTextView =  new TextView(mContext);
		mTextView.setText("载入中...");
		mMoreLayout.addView(mTextView, mLoadingLayoutParams);
		mListView.addFooterView(mMoreLayout);
	}
	private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This is true only when the last row, counting the footer, is on screen.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			Log.d(this.toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// At most one fetch thread runs at a time for the current load. A trigger that arrives
			// during a running fetch of the same load is dropped.
			if (mThread == null || !mThread.isAlive() || mThreadGen != mLoadGen) {
				// Generation, start row and status are copied into finals so the thread uses the
				// values from trigger time, even if initLoadData changes the fields later.
				final int gen = mLoadGen;
				final int startRow = sRow;
				final String curStatus = status;
				mThreadGen = gen;
				mThread = new Thread(){
					public void run() {
						try {
							JSONObject svParams = new JSONObject();
							svParams.put("sRow", startRow);
							// eRow is inclusive: if PER_NUMS were 10, a start row of 1 asks for
							// rows 1 to 10, and the next page asks for 11 to 20.
							svParams.put("eRow",
									(startRow + StaticParam.PER_NUMS) - 1);
							svParams.put("userid", StaticParam.USER_ID);
							svParams.put("status", curStatus);
							// The result is carried in the message and read in the handler
							// on the main thread.
							JSONObject result = HttpComm.getData("mealExamineList",svParams);
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = gen;
							msg.obj = result;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// what=0 routes the failure to the handler's default branch with the
							// same generation.
							handler.sendMessage(handler.obtainMessage(0, gen, 0));
						}
					};
				};
				mThread.start();
			}
		}
	}
	/**
	 * Reloads only when rows are already shown, such as when returning from a detail screen after
	 * a decision, so the list reflects changed statuses.
	 */
	@Override
	protected void onResume() {
		//更新数据
		if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and can touch
	 * the views. what=1 carries a page; any other value signals a failed fetch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// A result from an older generation belongs to a list that has since been
					// reset, so it is ignored.
					if (msg.arg1 != mLoadGen) {
						break;
					}
					jsonResult = (JSONObject) msg.obj;
					try {
						if (jsonResult == null) {
							//无返回数据，移除底部
							mListView.removeFooterView(mMoreLayout);
							return;
						}
						//2.2、处理网络数据
						if (jsonResult.getInt("errorCode") == 0) {
							JSONArray array = jsonResult.getJSONArray("result");
							for (int i = 0; i < array.length(); i++) {
								JSONObject temp = array.getJSONObject(i);
								LeaveApprove doc = new LeaveApprove();
								doc.setReason(temp.getString("yc_reason"));
								doc.setId(temp.getInt("id"));
								doc.setLeaveId(temp.getInt("leave_id"));
								doc.setType(temp.getString("l_depart"));
								doc.setDate(temp.getString("use_time"));
								doc.setName(temp.getString("user_name"));
								doc.setCreatetime(temp.getString("create_time"));

								// Duplicates are judged by LeaveApprove.equals, so rows repeated
								// across pages are not added twice.
								if (!dlist.contains(doc)){
									dlist.add(doc);
								}
							}

							//2.3、插入数据显示
							mAdapter.notifyDataSetChanged();
							//2.4、设置显示位置
							mListView.setSelection(mLastItem);
							if (dlist.size() < 1){
								listViewNullText.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}else {
								//2.5、重新设置开始行号
								sRow += StaticParam.PER_NUMS;
								listViewNullText.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}
							//2.6、移除底部
							mListView.removeFooterView(mMoreLayout);
						} else {
							mListView.removeFooterView(mMoreLayout);
						}
					} catch (Exception e) {
					}
					break;
				default:
					// Failure with the current generation: removes the footer and tells the user
					// the network or service failed.
					if (msg.arg1 != mLoadGen) break;
					mListView.removeFooterView(mMoreLayout);
					Toast.makeText(mContext,"数据加载失败，请确保网络、服务正常！",Toast.LENGTH_LONG).show();
					Log.e("","数据加载失败，请确保网络、服务正常！");
					break;
			}
		};
	};



}
