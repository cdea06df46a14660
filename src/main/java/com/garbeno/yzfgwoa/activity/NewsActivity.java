/*
 * Shows a paged, searchable news list that fetches the next page when the user scrolls to its end,
 * and opens a news detail screen on tap. initLoadData resets the paging state, clears the list and
 * adds a loading footer. Fetching is driven only by the scroll listener, which starts one
 * background thread at a time to request the row range beginning at sRow. The thread posts the
 * reply, tagged with the query id captured at its start, to the handler. The handler drops replies
 * from an older query, appends new items, advances sRow and removes the footer.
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
import android.view.Window;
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
import com.garbeno.yzfgwoa.adapter.NewsAdapter;
import com.garbeno.yzfgwoa.bean.News;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.NoticeListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewsActivity extends Activity implements PopupWindow.OnDismissListener,View.OnClickListener
{
		
	private TextView top_title ,listViewNullText;
	private ImageButton top_text, back_btn;
	private int mPage=1;
	
	private int doc_type = 1;
	
	
	
	//文件列表显示
	private ListView mListView;
	private NewsAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; pages are appended in place, and initLoadData clears
	 * it.
	 */
	private List<News> dlist = new ArrayList<News>();
	private Thread mThread;
	/**
	 * Identifies the current query; each initLoadData raises it, so the handler ignores replies
	 * tagged with an older id.
	 */
	private int mQueryId = 0;
	
	private JSONObject jsonResult;
	private String methodStr;
	
	/*
	 * 查询参数
	 */
	private EditText txt_search;
	private String titleStr = "";
	
	private NoticeListPopupWindow  docPopupWindow = null;
	//滑动到底部加载数据
	 /** 加载显示View */
    private LinearLayout mMoreLayout;
    /** 显示进度View */
    private ProgressBar mPbLoading;
    /** 重新加载View */
    private ImageView mReLoadImageView;
    /** 滚动到移动位置 */
    private int mLastItem = -1;
    /** 加载数据的起始行 */
    private int sRow = -1;
    
    /**
     * One params object shared by the footer's progress bar and text, and reused each time the
     * footer is rebuilt.
     */
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    
	private MainActivity  mactivity;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_list);
		mactivity = new MainActivity();
		initView();
		initUI();
		
	}

	private void initView() {
		
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("财政新闻");
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setVisibility(View.GONE);
		
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		
		txt_search = (EditText) findViewById(R.id.txt_search);
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {

				// 若为输入动作
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null
								&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId ==EditorInfo.IME_ACTION_NEXT) {
					
					//获取输入值
					titleStr = txt_search.getText().toString().trim();
					
					// The list must be visible again before the reset: a hidden list is not laid
					// out, and its scroll listener, which starts the fetch, would not run.
					listViewNullText.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// initLoadData only resets the list; the fetch for the new title starts from
					// the scroll listener once the emptied list is laid out.
					initLoadData();
					return true;
				}

				return false;
			}
		});
		
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				NewsActivity.this.finish();
			}
			
		});
		
		initListView();
	}

	
	private void initListView()
	{
		
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the loading footer gives a position equal to dlist.size(), which is
				// ignored; with 20 news rows, for example, the footer sits at position 20.
				if (position >= dlist.size()) {
					return;
				}
				Intent intent = new Intent();
	            intent.setClass(NewsActivity.this, NewsInfoActivity.class);
	            intent.putExtra("content", dlist.get(position).getContent());
	            intent.putExtra("createtime", dlist.get(position).getCreatetime());
	            intent.putExtra("create_name", dlist.get(position).getUsername());
	            intent.putExtra("create_depname", dlist.get(position).getDepartname());
	            intent.putExtra("id", dlist.get(position).getId());
	            intent.putExtra("type", dlist.get(position).getTypename());
	            intent.putExtra("title", dlist.get(position).getTitle());
	            NewsActivity.this.startActivity(intent);
			}
			
		});
		
		//底部加载
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) 
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Both layout passes and scrolls call this. sRow of -1 means initLoadData has not
                // run yet, and an unchanged first visible row means this position has already
                // triggered a load.
                if (mLastItem != firstVisibleItem && sRow != -1) {
                    loadingData(view, firstVisibleItem, visibleItemCount,totalItemCount);
                }

            }
        });
        
		
		//加载数据
        initLoadData();
	}
	
	private void initUI() {
		docPopupWindow = new NoticeListPopupWindow(this);
		docPopupWindow.setOnDismissListener(this);
	}

	/**
	 * Drops the popup below the title bar's top_text button, shifted 10 pixels to the right;
	 * nothing is shown if initUI has not built the popup.
	 */
	private void OnPopwindow() {
		if (docPopupWindow == null) {
			return;
		} else {
			int[] loc = new int[2];
			View anchor = findViewById(R.id.top_text);
			if (anchor != null) {
				anchor.getLocationOnScreen(loc);
			}
			docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
			docPopupWindow.showAsDropDown(anchor, 10, 0);
		}
	}

	/**
	 * Both menu rows just show their label; the popup is then closed whichever view was clicked.
	 */
	public void OnclickTestListener(View v){
		switch (v.getId())
		{
			//待阅通知
			case R.id.layoutSeclect1:{
				Toast.makeText(this,"待阅通知",Toast.LENGTH_SHORT).show();
				break;
			}
			
			//已阅通知
			case R.id.layoutSeclect2:{
				Toast.makeText(this,"已阅通知",Toast.LENGTH_SHORT).show();
				break;
			}
		}
		if (docPopupWindow != null)
		docPopupWindow.dismiss();
	}
	
	//加载数据
	
	private void initLoadData() 
	{
        // 恢复全部默认参数
        mLastItem = -1;
        // Server rows start at 1 here; each accepted, non-empty page moves sRow forward by
        // PER_NUMS.
        sRow = 1;
        // Results of a request started for an earlier list are dropped, and a new request may start.
        mQueryId++;
        // Forgetting the old thread lets the next scroll start a fetch for the new query even
        // while a thread from the old one is still running; that thread's reply is dropped by its
        // id.
        mThread = null;
        // 是否已经初始化
        if (mAdapter == null) {
            // On the first call the footer is added before setAdapter, since older Android
            // versions reject addFooterView once an adapter is set.
            initMoreLayout();
            mAdapter = new NewsAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            // Later calls replace the footer, because the handler may already have removed it.
            mListView.removeFooterView(mMoreLayout);
            // 重绘加载
            initMoreLayout();
        }
 
        // 清空列表数据
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

	    /**
	     * 创建加载底部布局
	     */
	    private void initMoreLayout() {
	        mMoreLayout = new LinearLayout(this);
	        mMoreLayout.setMinimumHeight(60);
	        mMoreLayout.setGravity(Gravity.CENTER);
	        mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
	        ProgressBar pb = new ProgressBar(this);
	        pb.setPadding(0, 0, 15, 0);
	        mMoreLayout.addView(pb, mLoadingLayoutParams);
	        TextView loadingText = new TextView(this);
	        loadingText.setText("载入中...");
	        mMoreLayout.addView(loadingText, mLoadingLayoutParams);
	        // The footer becomes the last list row, so while it is attached totalItemCount equals
	        // dlist.size() + 1.
	        mListView.addFooterView(mMoreLayout);
	    }
	 
	    /**
	     * 滚动到底部时开线程加载网络数据
	     */
	    private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
	        // Only a visible last row triggers a fetch; for example, first row 12 plus 9 visible
	        // rows equals a total of 21 (20 news rows and the footer).
	        if (visibleItemCount + firstVisibleItem == totalItemCount) 
	            {
	                Log.d(this.toString(), "开线程去下载网络数据");
	                // Recorded before the thread check, so repeated callbacks at this position
	                // skip loading even if a fetch was already running.
	                mLastItem = firstVisibleItem;
	                // At most one fetch thread runs at a time; reaching the bottom while one is
	                // alive is ignored until the first visible row changes again.
	                if (mThread == null || !mThread.isAlive())
	                {
	                // Captured on the main thread when the fetch starts, so the reply is matched
	                // against the query that was current when the request began.
	                final int queryId = mQueryId;
	            mThread = new Thread() {
					public void run() {
						try {
							JSONObject jsonParam = new JSONObject();
							jsonParam.put("sRow", sRow);
							// Inclusive range of PER_NUMS rows; with a page size of 10 and sRow
							// 11, for example, the request covers rows 11 to 20.
							jsonParam.put("eRow", (sRow+StaticParam.PER_NUMS-1));
							jsonParam.put("title", titleStr);
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = queryId;
							msg.obj = HttpComm.getData("getNewsList", jsonParam);
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// Failures carry the query id too, so a stale failure is dropped
							// without a toast.
							handler.sendMessage(handler.obtainMessage(0, queryId, 0));
						}
					}
				};
				mThread.start();
			}
		}
	}

	//数据加载 handler事件
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both success and failure replies are discarded once initLoadData has started a newer
			// query.
			if (msg.arg1 != mQueryId) {
				return;
			}
			if(1 == msg.what)
			{
				try{
					jsonResult = (JSONObject) msg.obj;
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0)
					{
						JSONArray Array = jsonResult.getJSONArray("result");
						
						for (int i=0;i<Array.length();i++)
						{
							JSONObject obj = Array.getJSONObject(i);
							News news = new News();
							news.setContent(obj.getString("content"));
							news.setUsername(obj.getString("username"));
							news.setDepartname(obj.getString("departname"));
							news.setCreatetime(obj.getString("createtime"));
							news.setTitle(obj.getString("title"));
							news.setId(obj.getString("id"));
							news.setTypename(obj.getString("typename"));
							// Items equal under News.equals to one already listed are skipped, so
							// an overlapping page adds only new rows.
							if (!dlist.contains(news)) {
								dlist.add(news);
							}
						}
						
						/*
						 * 适配器数据更新
						 */
						mAdapter.notifyDataSetChanged();
						// Scrolls back to the row that triggered the load, so the view does not
						// jump after the refresh.
						mListView.setSelection(mLastItem);
						//数据为空设置提示语
                        if (dlist.size() < 1) {
                        	listViewNullText.setVisibility(View.VISIBLE);
                    		mListView.setVisibility(View.GONE);
                        }
                        else{
                        	
                        	// sRow advances whenever the list holds any items, even if this page
                        	// added none, so the next bottom-reached scroll asks for the following
                        	// range.
                        	sRow = sRow + StaticParam.PER_NUMS;
                        	listViewNullText.setVisibility(View.GONE);
                    		mListView.setVisibility(View.VISIBLE);
                        }
                        // The footer is removed after every accepted reply and is not added back
                        // until initLoadData rebuilds it, so later pages load without an
                        // indicator.
                        mListView.removeFooterView(mMoreLayout);
					}
					else{
						// A null reply or a nonzero errorCode also removes the footer but keeps
						// sRow, so the next fetch asks for the same range again.
						mListView.removeFooterView(mMoreLayout);
					}
				}
				catch (JSONException e) {
					// A malformed reply leaves both the footer and sRow as they were.
					Log.e("BaseFragment - Handler handler - JSONException",e.getLocalizedMessage());
				}
				catch (Exception e) {
				}
			}
			else{
				// A current failure removes the footer and leaves sRow unchanged, so scrolling
				// again retries the same range.
				mListView.removeFooterView(mMoreLayout);
				Toast.makeText(NewsActivity.this, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(NewsActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}
		};
	};

	
	@Override
	protected void onResume() {
		// Returning from the detail screen with items listed restarts from the first page using
		// the current title filter; the reload arrives through the scroll listener.
		if (!dlist.isEmpty())
		{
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
