/*
 * Lists the current user's meal requests one page at a time and opens the detail or creation
 * screens. Each reload in initLoadData resets the paging state, bumps a generation counter, clears
 * the rows and re-adds a loading footer. When the last row scrolls into view, loadingData starts a
 * background thread that fetches "myMealList" for rows sRow through sRow+PER_NUMS-1. The thread
 * posts the reply to handler, tagged with the generation it started in. On the main thread,
 * handler drops stale replies, appends rows it has not seen, advances sRow and removes the footer.
 * Reloads run from onCreate (through initView) and again from every onResume.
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

public class MyDinnerActivity extends Activity{

	private TextView top_title,listViewNullText,tv_add;
	private ImageButton back_btn;
	private ListView mListView = null;
	private Context mContext;
	private JSONObject jsonResult;
	/**
	 * firstVisibleItem at the last load trigger; it blocks repeat triggers at the same position
	 * and is used to restore the scroll position afterwards.
	 */
	private int mLastItem=-1;
	private LeaveAdapter mAdapter;
	private List<Leave> dlist=new ArrayList<Leave>();
	/**
	 * 1-based start row of the next page; -1 before the first initLoadData, which keeps the scroll
	 * listener from loading.
	 */
	private int sRow=-1;
	private LinearLayout mMoreLayout;
	private Thread mThread;
	/**
	 * Incremented by every reload; a reply whose arg1 differs belongs to an older reload and is
	 * ignored.
	 */
	private int mLoadGen;
	//用于动态加入layout用的  
	final private LinearLayout.LayoutParams mLoadingLayoutParams = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 


	@Override 
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗口标题
		ExitApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_myleave);
		mContext = this;
		initView();
	}

	private void initView(){
		listViewNullText = (TextView)findViewById(R.id.listview_nulltext);		
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("用餐管理");
		back_btn = (ImageButton)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_add = (TextView)findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				// Substring match on the role string; any of the three roles opens the leader
				// form.
				if(StaticParam.USER_ROLE.indexOf("部门主管") > -1
					|| StaticParam.USER_ROLE.indexOf("委领导") > -1
					|| StaticParam.USER_ROLE.indexOf("镇领导") > -1){
					startActivity(new Intent(mContext,SaveDinnerLeaderActivity.class));
				}else{
					startActivity(new Intent(mContext,SaveDinnerActivity.class));
				}				
			}
		});
		initListView();
	}

	private void initListView(){
		mListView = (ListView)findViewById(R.id.listView_doc); 
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {			
				// Positions at or past dlist.size() are the loading footer, which has no request
				// behind it.
				if (position >= dlist.size()) {
					return;
				}

				Intent intent = new Intent();
				intent.putExtra("id", dlist.get(position).getId());
				intent.setClass(mContext, DinnerInfoActivity.class);
				startActivity(intent);

			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {  
			public void onScrollStateChanged(AbsListView view, int scrollState) { 
			}  
			public void onScroll(AbsListView view, int firstVisibleItem,  int visibleItemCount, int totalItemCount) {   
				// 当滚动到最后一行  
				if(mLastItem!=firstVisibleItem && sRow!=-1 ){
					loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);  				
				}
			}  	             
		});  
		initLoadData();

	}

	private void initLoadData(){
		mLastItem=-1;
		sRow=1;
		mLoadGen++;
		// Forgetting the old thread lets the next scroll start a fetch right away; an older thread
		// still running is filtered out later by its generation.
		mThread = null;
		if(mAdapter==null){
			initMoreLayout();
			mAdapter = new LeaveAdapter(this,dlist);
			mListView.setAdapter(mAdapter);
		}else{
			// The previous load removed the footer, so a new one is built to show the indicator
			// again.
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout(); 
		}
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}


	private void initMoreLayout(){
		mMoreLayout = new LinearLayout(mContext);  
		mMoreLayout.setMinimumHeight(60);  
		mMoreLayout.setGravity(Gravity.CENTER);  
		mMoreLayout.setOrientation(LinearLayout.VERTICAL);
		//设置加载进度条  
		ProgressBar progressBar = new ProgressBar(mContext);  
		progressBar.setPadding(0, 0, 15, 0);  
		mMoreLayout.addView(progressBar, mLoadingLayoutParams);  
		//设置提示信息  
		TextView moreText = new TextView(mContext);  
		moreText.setText("载入中...");  
		mMoreLayout.addView(moreText, mLoadingLayoutParams);

		mListView.addFooterView(mMoreLayout); 
	}

	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount){
		// Fires only when the last row, which may be the footer, is on screen; for example,
		// firstVisibleItem 5 plus 6 visible equals 11 total. In an empty list holding only the
		// footer, 0 + 1 == 1 also requests the first page.
		if(firstVisibleItem + visibleItemCount == totalItemCount){
			Log.d(toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;

			// At most one fetch thread per reload runs; scrolling during a fetch starts nothing.
			if( mThread==null || !mThread.isAlive()){
				final int gen = mLoadGen;
				mThread = new Thread(){					
					@Override
					public void run() {
						try {		
							JSONObject jsonReq=new JSONObject();	

							jsonReq.put("sRow", sRow);
							// For sRow 1 and a page size of 10, this requests rows 1 to 10.
							jsonReq.put("eRow", sRow+StaticParam.PER_NUMS-1);
							jsonReq.put("userid", StaticParam.USER_ID);
							// The result travels in the message and is read in the handler.
							Message msg=new Message();
							msg.what=1;
							// Tags the reply with its reload generation, read back in
							// handleMessage.
							msg.arg1 = gen;
							msg.obj = HttpComm.getData("myMealList", jsonReq);
							handler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
							// Message 0 routes to the branch in handler that removes the footer
							// and shows the failure toast.
							handler.sendMessage(handler.obtainMessage(0, gen, 0));
						}
					}				
				};
				mThread.start();
			}

		}
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {		
			if (msg.arg1 != mLoadGen) return;
			if(msg.what==1){       		
				jsonResult = (JSONObject) msg.obj;
				try {
					if(jsonResult!=null && jsonResult.getInt("errorCode")==0) {
						JSONArray jsonArray = jsonResult.getJSONArray("result");
						Leave d;
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObj=jsonArray.getJSONObject(i);							
							d=new Leave();
							d.setDate(jsonObj.getString("use_time"));
							d.setCreatetime(jsonObj.getString("create_time"));
							d.setId(jsonObj.getInt("id"));
							d.setReason(jsonObj.getString("yc_reason"));
							d.setState(jsonObj.getString("status_name"));	
							// Skips duplicates by Leave.equals, in case a page overlaps rows
							// already listed.
							if(!dlist.contains(d)){
								dlist.add(d);
							}
						}
						mAdapter.notifyDataSetChanged();
						// Restores the position recorded when the load was triggered, since
						// notifyDataSetChanged can move the list.
						mListView.setSelection(mLastItem);
						// sRow advances only when at least one row exists; an empty first page
						// shows the empty-text view instead of the list.
						if(dlist.size()<1){
							listViewNullText.setVisibility(View.VISIBLE); 
							mListView.setVisibility(View.GONE);
						}else{
							sRow=sRow+StaticParam.PER_NUMS;
							listViewNullText.setVisibility(View.GONE); 
							mListView.setVisibility(View.VISIBLE);
						}
						// Removed after each reply; only initLoadData adds it back, so later pages
						// load without an indicator.
						mListView.removeFooterView(mMoreLayout);
					}else{
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (Exception e) {

				}
			}else{
				// Both a thread exception and any message that is not 1 end up here.
				mListView.removeFooterView(mMoreLayout);
				Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e("", "数据加载失败，请确保网络、服务正常！");
			}
		}
	};

	@Override
	protected void onResume() {
		// An earlier empty result may have hidden the list, so visibility is reset before
		// reloading.
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		initLoadData();
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

}
