/*
 * Shows one notice passed in through the intent extras from the notice list. The title, author and
 * time go into text views, and the HTML body is rendered in a WebView with JavaScript and zoom on
 * and caching off. When rec_flag is "0", onCreate first starts doNoticeHZ, which sends the user
 * id, notice id and type to the service on a worker thread. The thread stores the reply in
 * jsonResult and then signals mHandler.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通告信息展示
 */
public class NoticeInfoActivity extends Activity {
	private ImageButton back_btn;
	private TextView notice_view_time,notice_view_title;
	private WebView  mWebView;
	private WebViewClient  mWebViewClient;
	private WebSettings mWebSettings;
	private WebChromeClient mWebChromeClient;
	private String title,id,content,createtime,type,rec_flag,create_name;
	/**
	 * Written by the doNoticeHZ thread before it posts its message, and read by mHandler only
	 * after that message arrives.
	 */
	private JSONObject jsonResult;
	
	/**
	 * Runs on the main thread and handles only what = 1. Success is logged, while a null result or
	 * non-zero errorCode shows the failure dialog unless the screen has been left.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					if (null!=jsonResult&&jsonResult.getInt("errorCode") == 0) {
						Log.i("返回字段--------", jsonResult.toString());
					}else if (!isFinishing()) {
						new AlertDialog.Builder(NoticeInfoActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.notice_view);
		// getExtras returns null when the intent carries no extras, and content must be present
		// because initView calls replace on it.
		Bundle bundle = getIntent().getExtras();
		content=bundle.getString("content");
		createtime=bundle.getString("createtime");
		create_name=bundle.getString("create_name");
		id=bundle.getString("id");
		type=bundle.getString("type");
		title=bundle.getString("title");
		// rec_flag must be present, because the next statement calls equals on it. The request it
		// may start runs on its own thread while initView goes on to build the page.
		rec_flag=bundle.getString("rec_flag");
		// 未阅的通告请求后台标记为已阅
		if(rec_flag.equals("0"))doNoticeHZ();
		initView();
	}
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		notice_view_title=(TextView) findViewById(R.id.notice_view_title);
		notice_view_time=(TextView) findViewById(R.id.notice_view_time);
		notice_view_title.setText(title);
		// Author and time are joined with a six-space gap; a missing extra shows as the text null.
		notice_view_time.setText(create_name+"      "+createtime);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings mWebSettings1 = mWebView.getSettings();
		  mWebSettings1.setJavaScriptEnabled(true);
		mWebViewClient = new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			// Returning true after loadUrl keeps tapped links inside this WebView instead of
			// handing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		};
		mWebChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 90) {
					return;
				}
				super.onProgressChanged(view, newProgress);
			}

		};
		/************* WebView设置 ***************/
		mWebSettings = mWebView.getSettings();
		 // 设置WebView属性，能够执行Javascript脚本  
	    mWebSettings.setJavaScriptEnabled(true);  
	    // 加载进来后，webview自适应屏幕大小  
	    mWebSettings.setLoadWithOverviewMode(true);  
	     
		// Together with clearCache below, pages and resources come from the network each time
		// rather than from the WebView cache.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);// 默认放大倍数
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setAllowFileAccess(false);
		mWebView.clearCache(true);//清理缓存
		mWebView.destroyDrawingCache();//销毁

		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		
		// Every backslash is stripped from the body, so text such as a\b in the content shows as
		// ab.
		String  data=content.replace("\\", "");
		// With a null base URL the page is treated as about:blank, so relative links and image
		// paths in the content have no host to resolve against.
		mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		
	}
	/**
	 * 请求后台服务器，处理当前通告
	 */
	private void doNoticeHZ(){
		// The network call runs off the main thread; an exception is only printed and no message
		// is sent, so the user sees no failure dialog then.
		new Thread() {
			public void run() {
				try {
					JSONObject parambleObject = new JSONObject();				
					parambleObject.put("userId",StaticParam.USER_ID);
					parambleObject.put("noticeId",id);
					parambleObject.put("type",type);
					jsonResult = HttpComm
							.getData("doNoticeHZ", parambleObject);
					 // what = 1 is the only value mHandler acts on.
					 Message msg = new Message();
					 msg.what = 1;
					mHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}
}
