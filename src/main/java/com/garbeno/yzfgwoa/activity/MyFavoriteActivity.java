/*
 * Shows the current user's favorite documents in a searchable list and opens a document's detail
 * screen when a row is tapped. Each load runs on a background thread that posts the server reply
 * to the activity's handler. On the main thread, the handler rebuilds the shared item list from
 * three reply arrays and refreshes the adapter bound to that list. A numbered load counter lets
 * the handler discard replies from loads that a newer search or resume has overtaken.
 */
package com.garbeno.yzfgwoa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.DocumentAdapter;
import com.garbeno.yzfgwoa.bean.DocListItem;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyFavoriteActivity extends Activity {
		
	private TextView top_title ,listViewNullText;
	private ImageButton top_text, back_btn;
		
	//文件列表显示
	private ListView mListView;
	private DocumentAdapter mAdapter;
	/**
	 * Backing list shared with the adapter: the handler clears and refills it in place, so the
	 * adapter must be notified after each change, and item clicks index into it by position.
	 */
	private List<DocListItem> dlist = new ArrayList<DocListItem>();
	private Thread mThread;
	
	private JSONObject jsonResult;
	/**
	 * Number of the most recent load; only loadingData raises it, and the handler ignores any
	 * success reply whose number differs.
	 */
	private int loadSeq = 0;
	private String methodStr;
	
	/*
	 * 查询参数
	 */
	private EditText txt_search;
	private String titleStr = "";
	
	private LinearLayout mLoadLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can't be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_document_list);
		initView();
	}

	private void initView() {
		
		methodStr = "getDsAndDbList";
		
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("我的收藏");
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setVisibility(View.GONE);
		
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MyFavoriteActivity.this.finish();
			}
			
		});
		
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		
		txt_search = (EditText) findViewById(R.id.txt_search);
		// A search runs on the keyboard's Done action or an Enter key event; the trimmed text
		// becomes the title filter for this load and every later one, including loads started from
		// onResume.
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {

				// 若为输入动作
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					
					//获取输入值
					titleStr = txt_search.getText().toString().trim();
					
					// The list is unhidden ahead of the reply so the empty hint from a previous
					// search doesn't linger; the handler sets the final state.
					listViewNullText.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					
					loadingData();
					
					return true;
				}

				return false;
			}
		});
		
		initListView();
	}
	
	private void initListView()
	{
		mListView = (ListView) findViewById(R.id.listView_doc);
		mAdapter = new DocumentAdapter(this, dlist);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
	            intent.setClass(MyFavoriteActivity.this, DocumentInfoActivity.class);
	            // Each extra comes from the tapped row in dlist; ListView positions map directly
	            // to dlist indexes because no header or footer views are added here.
	            intent.putExtra("docuid", dlist.get(position).getId());
	            intent.putExtra("type", dlist.get(position).getType());
	            // Rows built from the first reply array carry the literal string "null" as lzid;
	            // rows from the other two arrays pass whatever DocListItem holds for fields never
	            // set.
	            intent.putExtra("lzid", dlist.get(position).getLzId());
	            intent.putExtra("ybid", dlist.get(position).getYbid());
	            MyFavoriteActivity.this.startActivity(intent);
			}
			
		});
		
		//加载数据
		loadingData();
		
	}
	
	//加载数据
	private void loadingData()
	{
		// Pre-increment, so the first load is number 1 and each call gets a number higher than any
		// earlier one; seq is final so the thread can capture it.
		final int seq = ++loadSeq;
		mThread = new Thread(){
			public void run(){
			
				try
				{
					JSONObject jsonParam = new JSONObject();
					// The fixed range 0 to 10000 asks for all favorites in one request, so this
					// screen has no paging.
					jsonParam.put("sRow", 0);
					jsonParam.put("eRow", 10000);
					jsonParam.put("userid", StaticParam.USER_ID);
					jsonParam.put("depid", StaticParam.DEPT_ID);
					jsonParam.put("title", titleStr);
					// The result travels in the message with its load number, so handler keeps
					// only the latest request's result.
					JSONObject result = HttpComm.getData("getScList", jsonParam);
					
					Message msg = new Message();
					msg.what =1;
					msg.arg1 = seq;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// On any failure a failure message is sent; the list and hint stay as they were.
					e.printStackTrace();
					// A failure message carries no load number, so the handler shows its toast
					// even when a newer load is in flight.
					handler.sendEmptyMessage(0);
				}
			}
		};
		mThread.start();
	}

	//数据加载 handler事件
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(1 == msg.what){
				// A stale reply is dropped. For example, if searches 1 and 2 run and reply 1
				// arrives last, its arg1 of 1 differs from loadSeq 2, so the list keeps the
				// results of search 2.
				if (msg.arg1 != loadSeq) {
					return;
				}
				jsonResult = (JSONObject) msg.obj;
				try{
					// With a null reply or a nonzero errorCode nothing changes: the list, adapter
					// and hint keep their state, and no message is shown.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0)
					{
						// The list is cleared only after a reply is accepted, so earlier results
						// stay on screen until they are replaced.
						dlist.clear();
						JSONObject rObj = jsonResult.getJSONObject("result");
						JSONArray dbArray = rObj.getJSONArray("dbDocList");
						JSONArray ybArray = rObj.getJSONArray("ybDocList");
						JSONArray dzArray = rObj.getJSONArray("dzDocList");
						
						int count = dbArray.length() + ybArray.length() + dzArray.length();
						
						for (int i=0;i<dbArray.length();i++)
						{
							JSONObject obj = (JSONObject) dbArray.get(i);
							DocListItem dlistItem = new DocListItem();
							
							dlistItem.setId(obj.getString("docuid"));
							dlistItem.setTitle(obj.getString("title"));
							dlistItem.setType(obj.getString("typeName"));
							dlistItem.setYbid(obj.getString("ybid"));
							dlistItem.setLzId("null");
							dlistItem.setContent(obj.getString("fwdepartname") + "    " + obj.getString("send_time") + "    " + obj.getString("typeName"));
							
							// Rows are merged in the order db, yb, dz; an item equal under
							// DocListItem's equals to one already added is skipped, so the earlier
							// array wins on overlaps.
							if (!dlist.contains(dlistItem)) {
								dlist.add(dlistItem);
							}
						}
						
						for (int i=0;i<ybArray.length();i++)
						{
							JSONObject obj = (JSONObject) ybArray.get(i);
							DocListItem dlistItem = new DocListItem();
							
							dlistItem.setId(obj.getString("docuid"));
							dlistItem.setTitle(obj.getString("title"));
							// These rows get a fixed type label instead of a typeName field and
							// take their time from bltime; rows from the third array use swtime.
							dlistItem.setType("已办公文");
							dlistItem.setContent(obj.getString("fwdepartname") + "    " + obj.getString("bltime") + "    已办公文");
							
							if (!dlist.contains(dlistItem)) {
								dlist.add(dlistItem);
							}
						}
						
						for (int i=0;i<dzArray.length();i++)
						{
							JSONObject obj = (JSONObject) dzArray.get(i);
							DocListItem dlistItem = new DocListItem();
							
							dlistItem.setId(obj.getString("docuid"));
							dlistItem.setTitle(obj.getString("title"));
							dlistItem.setType(obj.getString("typeName"));
							dlistItem.setContent(obj.getString("fwdepartname") + "    " + obj.getString("swtime") + "    " + obj.getString("typeName"));
							
							if (!dlist.contains(dlistItem)) {
								dlist.add(dlistItem);
							}					
						}
						
						/*
						 * 适配器数据更新
						 */
						mAdapter.notifyDataSetChanged();
						
						//数据为空设置提示语
                        if (dlist.size() < 1) {
                        	// Hint visibility is decided only after all three arrays are merged,
                        	// so the hint shows only when none of them yielded a row.
                        	listViewNullText.setVisibility(View.VISIBLE);
                    		mListView.setVisibility(View.GONE);
                        }
                        else{
                        	listViewNullText.setVisibility(View.GONE);
                    		mListView.setVisibility(View.VISIBLE);
                        }
					}			
				}
				catch (JSONException e) {
					// A missing key or array stops the rest of the parse; the exception is logged
					// under a fixed tag.
					Log.e("BaseFragment - Handler handler - JSONException",e.getLocalizedMessage());
				}
				catch (Exception e) {
				}
			}
			else{
				Toast.makeText(MyFavoriteActivity.this, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(MyFavoriteActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}
		};
	};

	@Override
	protected void onResume() {
		// A reload happens only when results are already listed, so returning from the detail
		// screen refreshes the favorites; the notify call just redraws the current items, and new
		// data arrives later through the handler.
		if (!dlist.isEmpty())
		{
			loadingData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}	
	
}
