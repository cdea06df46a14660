/*
 * Shows document search results page by page, using search criteria passed in the launching
 * intent's extras. The user can run a new title search from the edit box or pick a document source
 * in a dialog. Each of these, and returning to the screen with results shown, resets the list and
 * its row counter. When the user scrolls to the footer, a worker thread posts one page request and
 * sends the reply to the handler, which parses it into dlist on the main thread. mLoadGen tags
 * every request so that replies to an earlier search are ignored after a reset.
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
import android.widget.ListView;
import android.widget.ProgressBar;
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
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FileSearchResultActivity extends Activity{

	private Context mContext;
	
	private JSONObject jsonResult;
	private ListView mListView;
	private TextView listViewNullText,top_title,selectType;
	private ImageButton back_btn,top_text;
	private LinearLayout mMoreLayout;
	private LinearLayout mLoadLayout;
	private DocumentAdapter mAdapter;
	
	private EditText txt_search ;
	private Thread mThread;
	/**
	 * Incremented on every reset; each fetch carries its value in msg.arg1, and the handler drops
	 * any message whose value no longer matches.
	 */
	private int mLoadGen = 0;
	/**
	 * Backing list shared with mAdapter; it is cleared by the reset methods and filled only by the
	 * handler.
	 */
	private List<DocListItem> dlist = new ArrayList<DocListItem>();
	
	private String methodStr,titleStr = "",s_time = "", e_time= "",stauts="",docunoJgdz = "";
	/**
	 * Parallel to levelId: the dialog's choice index picks both the label and the doc_from value,
	 * so choice 1 sends 2.
	 */
	private String[] levelStr= { "本级来文","上级来文"};
	private int [] levelId = {1,2};
	private int doc_source = 1;
	/**
	 * mLastItem is the first visible row when the last fetch was triggered. sRow is the 1-based
	 * start row of the next page and stays -1 until the first reset, so earlier scroll events
	 * fetch nothing.
	 */
	private int mLastItem = -1,sRow=-1; 
	private final LinearLayout.LayoutParams mLoadingLayoutParams =
	                new LinearLayout.LayoutParams(
	                        LinearLayout.LayoutParams.WRAP_CONTENT,
	                        LinearLayout.LayoutParams.WRAP_CONTENT);

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row's position equals dlist.size(), so tapping it must not index the
				// list.
				if (position >= dlist.size()) return;
				Intent intent = new Intent();
				intent.setClass(FileSearchResultActivity.this, DocumentInfoActivity.class);
				intent.putExtra("docuid", dlist.get(position).getId());
				intent.putExtra("type", dlist.get(position).getType());
				intent.putExtra("lzid", dlist.get(position).getLzId());
				intent.putExtra("ybid", dlist.get(position).getYbid());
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
				// Fires only after a reset has set sRow and only when the first visible row
				// differs from the one that triggered the previous fetch.
				if(mLastItem != firstVisibleItem && sRow != -1){
					loadingData(view, firstVisibleItem,visibleItemCount, totalItemCount);
				}
			}
		});
		initLoadData();
	}
	private void initLoadData(){
		// Bumping the generation and dropping the thread reference lets a new fetch start at once
		// while an old thread may still run; its reply is then discarded.
		mLoadGen++;
		mThread = null;
		mLastItem = -1;
		sRow=1;
		// On the first call the footer is added before setAdapter, as older ListView versions
		// require.
		if(mAdapter == null){
			initMoreLayout();
			mAdapter = new DocumentAdapter(this,dlist);
			mListView.setAdapter(mAdapter);
		}else{
			// Removes the previous footer so that a reset leaves exactly one.
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		} 
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}
	/**
	 * Same reset as initLoadData, but it always replaces the adapter with a new one over the same
	 * dlist.
	 */
	private void initLoadData2(){
		mLoadGen++;
		mThread = null;
		mLastItem = -1;
		sRow=1;
		dlist.clear();
		mListView.removeFooterView(mMoreLayout);
		initMoreLayout();
		mAdapter = new DocumentAdapter(this,dlist);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}
	
	/**
	 * Footer shown while more pages may exist; the handler removes it after a short page or a
	 * failure.
	 */
	private void initMoreLayout(){
		mMoreLayout = new LinearLayout(this);
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(progressBar, mLoadingLayoutParams);

		TextView moreText = new TextView(this);
		moreText.setText("载入中...");
		mMoreLayout.addView(moreText, mLoadingLayoutParams);
		mListView.addFooterView(mMoreLayout); 
	}
	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) { 
		// totalItemCount includes the footer: with 15 items, first visible 10 and 6 visible, 10+6
		// equals 16, so the bottom is reached.
		int lastItemId = firstVisibleItem + visibleItemCount;
		if (lastItemId == totalItemCount){
			Log.d(toString(), "开线程去下载网络数据");
			// 数据开始下载
			mLastItem = firstVisibleItem ;
			// Only one fetch per search runs at a time; bottom hits during a running fetch are dropped.
			if(null == mThread || !mThread.isAlive()) {
				// Captured before the thread starts, so the reply is tied to the search that asked
				// for it.
				final int gen = mLoadGen;
                	mThread = new Thread(){
                		@Override
                		public void run(){
                			try{
				    			JSONObject param = new JSONObject();
				    			param.put("sRow", sRow);
				    			// Inclusive end row: if PER_NUMS were 10, sRow 1 asks for rows 1
				    			// to 10.
				    			param.put("eRow",sRow + StaticParam.PER_NUMS - 1);
				    			param.put("userid", StaticParam.USER_ID);
				    			param.put("depid", StaticParam.DEPT_ID);
				    			param.put("title",titleStr);
				    			param.put("startTime", s_time);
				    			param.put("endTime",e_time);
				    			param.put("stauts", stauts);
				    			param.put("doc_from", doc_source);
				    			param.put("docunoJgdz", docunoJgdz);
			    				// Blocking call on this worker thread. The result goes with the
			    				// message, and the handler reads it on the main thread.
			    				JSONObject result = HttpComm.getData("doDocSearch",param);
			    				System.out.println("搜索请求字段"+param.toString());
			    				Message msg = new Message();
			    				msg.what = 1;
			    				msg.arg1 = gen;
			    				msg.obj = result;
			    				handler.sendMessage(msg);
				    		}catch(Exception e){
				    			e.printStackTrace();
				    			// what 0 falls into the handler's default branch, which stops
				    			// paging and shows an error toast.
				    			handler.sendMessage(handler.obtainMessage(0, gen, 0));
				    		}
                		}
                	};
                	mThread.start();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_document_list_new);
		Bundle bundle = this.getIntent().getExtras();
		
		// These extras are the fixed search criteria; stauts also selects how the handler parses
		// the reply.
		s_time = bundle.getString("s_time");
		e_time =bundle.getString("e_time");
		stauts = bundle.getString("stauts");
		titleStr= bundle.getString("title");
		docunoJgdz = bundle.getString("docunoJgdz");
		mContext = FileSearchResultActivity.this;
		initView();
		
	}
	private void initView() {
		methodStr = "getDsAndDbList";
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("公文搜索");
		top_text=(ImageButton) findViewById(R.id.top_text);
		top_text.setVisibility(View.GONE);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FileSearchResultActivity.this.finish();
			}
		});
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		selectType = (TextView)findViewById(R.id.select);
		selectType.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
				.setTitle("选择来文种类")
				.setSingleChoiceItems(levelStr, -1,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						doc_source = levelId[which];
						selectType.setText(levelStr[which]);
						listViewNullText.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// A new source restarts the search from row 1 with a fresh adapter.
						initLoadData2();//初始化
						dialog.dismiss();
						}
				})
				.create()
				.show();
			}
		});
		
		
		txt_search =(EditText) findViewById(R.id.txt_search);
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
						// 按下完成、回车或下一项时按标题重新搜索
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
								|| actionId == EditorInfo.IME_ACTION_NEXT) {
							// The trimmed title replaces titleStr, and the reset makes the next
							// scroll-triggered fetch use it.
							titleStr = txt_search.getText().toString().trim();
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							initLoadData2();
							return true; 
						}
						return false;
					}
				});
		
		initListView();
	}
	
@Override
protected void onResume() {
	// Runs only when results are already shown, such as on return from a document, and reloads
	// them from row 1. On the first resume the list is empty, and the first fetch comes from the
	// scroll event for the lone footer.
	if(!dlist.isEmpty()){
		initLoadData();
		mAdapter.notifyDataSetChanged();
	}
	super.onResume();
}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Stale reply from a search that has since been reset.
				if (msg.arg1 != mLoadGen) break;
				jsonResult = (JSONObject) msg.obj;
				try {
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) { 
						if(jsonResult.length() != 0){
							JSONArray loadArray;
							if(stauts.equals("0")){
								loadArray = jsonResult.getJSONArray("result");
								// A page shorter than PER_NUMS is treated as the last one, so the
								// footer is removed and no further bottom hits occur.
								if(loadArray.length() < StaticParam.PER_NUMS){
									mListView.removeFooterView(mMoreLayout);
								}
								for (int i = 0; i < loadArray.length(); i++) {
									JSONObject loadObject = (JSONObject) loadArray.get(i);
									DocListItem info = new DocListItem();
									info.setId(loadObject.getString("docuid"));
									info.setTitle(loadObject.getString("title"));
									info.setType(loadObject.getString("typeName"));
									info.setYbid(loadObject.getString("ybid"));
									// Stores the text "null", not a null reference, and this text
									// is passed on as the lzid extra.
									info.setLzId("null");
									info.setContent(loadObject.getString("fwdepartname")+"    "+loadObject.getString("send_time")+"    "+loadObject.getString("typeName"));
									// Duplicate check depends on DocListItem's equality.
									if (!dlist.contains(info)) {
										dlist.add(info);
									}
								}
							}else if(stauts.equals("1")){
								loadArray = jsonResult.getJSONArray("result");
								// This branch uses a fixed 1000 instead of the page size to decide
								// that paging has ended.
								if(loadArray.length() < 1000){
									mListView.removeFooterView(mMoreLayout);
								}
								for (int i = 0; i < loadArray.length(); i++) {
									JSONObject loadObject = (JSONObject) loadArray.get(i);
									DocListItem info = new DocListItem();
									info.setId(loadObject.getString("docuid"));
									info.setTitle(loadObject.getString("title"));
									info.setType("已办公文");
									info.setContent(loadObject.getString("fwdepartname")+"    "+loadObject.getString("bltime")+"    已办公文");
									if (!dlist.contains(info)) {
										dlist.add(info);
									}
								}
							}
						}
						mAdapter.notifyDataSetChanged();
						// Returns the view to the row recorded when the fetch was triggered.
						mListView.setSelection(mLastItem);
						// An empty result after parsing shows the empty-text view in place of the
						// list.
						if(dlist.size() < 1){
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}else{
							// The next start row advances by one page size only when the list has
							// items.
							sRow += StaticParam.PER_NUMS ;
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
				        }
					}else{
						// A null reply or a non-zero errorCode ends paging by removing the footer.
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (Exception e) {
				}
				break;
			default:
				// Failure from a stale search is ignored as well.
				if (msg.arg1 != mLoadGen) break;
				mListView.removeFooterView(mMoreLayout);
				Toast.makeText(FileSearchResultActivity.this, "数据加载失败，请确保网络、服务正常！",Toast.LENGTH_LONG).show();
				Log.e(FileSearchResultActivity.this.getClass().getName(),"数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};
}
