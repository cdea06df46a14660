/*
 * Lists a document's attachments and holds what is needed to download one with progress shown in
 * the status bar. onCreate builds the notification, reads the attachments from the "ret" intent
 * extra, drops those whose title contains "(正文)", and binds the rest to DocAttachAdapter. A
 * downRunnable fills downFullFile through downloadFile, which updates the shared notification as
 * bytes arrive, and then posts one message to downHandler. downHandler either opens the file in a
 * viewer or marks the notification failed and shows an alert. downFullDir, downFullFile and strURL
 * must be set before a download starts.
 */
package com.garbeno.yzfgwoa.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.DocAttachAdapter;
import com.garbeno.yzfgwoa.bean.DocAttachmentDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.OpenCustom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FragmentActivity3 extends Activity {
	ListView attachListView;
	private Context _context;
	private TextView listview_nulltext;
	String docNO;
	String docuCode;
	String docuID;
	String title;

	String dbType;
	String pubDept;
	int bodyHeight = 0;
	int scrollHeight = 0;

	// 下载附件相关
	private static final int NOTIFY_DOWN_ID = 1;
	/**
	 * Values for Message.what, posted by downRunnable and tested by downHandler.
	 */
	private final static int DOWNLOAD_COMPLETE = 0;
	private final static int DOWNLOAD_FAIL = 1;
	private String downErrorMsg = "";
	private File downFullDir = null;
	private File downFullFile = null;
	private List<DocAttachmentDao> attachList = new ArrayList<DocAttachmentDao>();
	/**
	 * Created with the activity, so its messages are handled on the thread that built the
	 * activity, where dialogs can be shown.
	 */
	private Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DOWNLOAD_COMPLETE) {
				// 更新Notification并打开下载的文件
				try {
					Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
					openFileIntent.setAction(Intent.ACTION_VIEW);
					// The intent is started from the base context rather than from this activity,
					// which Android allows only with FLAG_ACTIVITY_NEW_TASK.
					openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					String strMIME = OpenCustom.getMIMEType(downFullFile);
					openFileIntent.setDataAndType(Uri.fromFile(downFullFile), strMIME);

					// Tapping the finished notification later fires the same view intent.
					downPendingIntent = PendingIntent.getActivity(
							getBaseContext().getApplicationContext(), 0,
							openFileIntent, 0);
					downNotification.defaults = Notification.DEFAULT_SOUND;
					downNotification.contentIntent = downPendingIntent;
					downNotification.contentView.setViewVisibility(R.id.update_notification_progressblock, View.GONE);
					downNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "点击打开！");
					downNotificationManager.notify(NOTIFY_DOWN_ID,downNotification);
					getBaseContext().startActivity(openFileIntent);
				} catch (Exception e) {
					// Any failure above, such as no installed app for the MIME type, ends here.
					new AlertDialog.Builder(FragmentActivity3.this).setTitle("提示").setMessage("打开失败，请确保手机已下载 安装打开 附件关联类型 的相关软件")
							.setPositiveButton("确定", null).show();
				}
			} else {
				// On the failure path, downErrorMsg, which downRunnable sets before posting, is
				// appended to the notification text.
				downNotification.contentView.setViewVisibility(
						R.id.update_notification_progressblock, View.GONE);
				downNotification.contentView.setTextViewText(
						R.id.update_notification_progresstext, "下载失败！"
								+ downErrorMsg);
				downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);
				new AlertDialog.Builder(FragmentActivity3.this).setTitle("警告").setMessage("请检查网络连接，附件下载失败。").setPositiveButton("确定", null).show();
			}
		}
	};
	class downRunnable implements Runnable {
		/**
		 * One Message is obtained per instance and sent once per run, so each download needs a new
		 * downRunnable.
		 */
		Message m = downHandler.obtainMessage();

		public void run() {
			m.what = DOWNLOAD_COMPLETE;

			is_downing = true;
			try {
				// A null downFullDir or downFullFile throws here and is caught below, so it is
				// reported as DOWNLOAD_FAIL like a network error.
				if (!downFullDir.exists()) {
					downFullDir.mkdirs();
				}
				// createNewFile leaves an existing file alone; downloadFile then overwrites it,
				// because it opens the stream without append.
				downFullFile.createNewFile();
				Log.i(this.toString(), strURL);
				// A zero-byte download is reported as a failed one.
				if (downloadFile(strURL, downFullFile) > 0) {
					downHandler.sendMessage(m);
				} else {
					throw new IOException("empty file: " + downName);
				}
				is_downing = false;
			} catch (Exception e) {
				Log.e(this.toString(), e.toString());
				// Every exception reaches this branch with its toString as the error text,
				// including the 404 and empty-file cases thrown inside try.
				m.what = DOWNLOAD_FAIL;
				downErrorMsg = e.toString();
				downHandler.sendMessage(m);
			}
		}
	}

	private Intent downIntent = null;
	private String downName = "";
	public String strURL = "";
	private Notification downNotification = null;
	private NotificationManager downNotificationManager = null;
	private PendingIntent downPendingIntent=null;
	private boolean is_downing = false;
	// 进度对话框
	private ProgressDialog progressDialog = null;

	// 下载文件，每增加5%更新一次通知栏进度
	public long downloadFile(String strURL, File downFile) throws Exception {
		// Returns the number of bytes written. Progress is posted on the first read, then whenever
		// the percentage minus 5 exceeds pbStep. With fileSize 100000 and full 4096-byte reads,
		// the counts 4096, 12288, 16384 and 24576 give 4%, 12%, 16% and 24%, and raise pbStep to
		// 5, 10, 15 and 20.
		HttpURLConnection conn = null;
		InputStream inStream = null;
		FileOutputStream outStream = null;
		long count = 0;
		try {
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			// getContentLength is -1 when the server sends no length; that turns off progress
			// updates but not the download.
			int fileSize = conn.getContentLength();
			int pbStep = 0;
			// Only 404 is rejected here; other error codes make getInputStream throw an
			// IOException.
			if (conn.getResponseCode() == 404) {
				throw new Exception("fail!");
			}

			inStream = conn.getInputStream();
			outStream = new FileOutputStream(downFile, false);
			byte[] buffer = new byte[1024 * 4];
			int byteRead = 0;

			// Loops until read signals end of stream with -1.
			while ((byteRead = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, byteRead);
				count += byteRead;
				if (fileSize > 0 && (pbStep == 0
						|| (int) (count * 100 / fileSize) - 5 > pbStep)) {
					pbStep += 5;
					downNotification.contentView
							.setProgressBar(R.id.update_notification_progressbar, 100, (int) (count * 100 / fileSize),false);
					downNotification.contentView
							.setTextViewText(R.id.update_notification_progresstext,(int) (count * 100 / fileSize) + "%");
					downNotificationManager.notify(NOTIFY_DOWN_ID,downNotification);
				}
			}

		} finally {
			if (conn != null)
				conn.disconnect();

			if (inStream != null)
				inStream.close();

			if (outStream != null)
				outStream.close();
		}
		return count;
	}
	
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.doc_attachment_list);
		_context = this;
		// The notification that downloadFile and downHandler update.
		downNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Nothing is shown until downloadFile or downHandler calls notify; the down_notification
		// layout supplies the progress block, bar and text ids they target.
		downNotification = new Notification();
		downNotification.icon = R.drawable.app_icon;
		downNotification.contentView = new RemoteViews(getPackageName(), R.layout.down_notification);

		getIntent().getExtras();

		// The caller must put a serializable ArrayList of DocAttachmentDao under "ret"; size() is
		// called on it without a null check.
		ArrayList<DocAttachmentDao> attachinfo = (ArrayList<DocAttachmentDao>) getIntent()
				.getSerializableExtra("ret");
		for (int i = 0; i < attachinfo.size(); i++) {
			// The filter is a substring test, so a title with "(正文)" anywhere in it is dropped,
			// and a null title throws.
			DocAttachmentDao attch = attachinfo.get(i);

			// 正文不作为附件显示
			if (!attch.getAttachtitle().contains("(正文)")) {
				attachList.add(attch);
			}
		}

		attachListView = (ListView) findViewById(R.id.lv_attachment);
		listview_nulltext = (TextView) findViewById(R.id.listview_nulltext);
		DocAttachAdapter docAttachAdapter = new DocAttachAdapter(_context,
				attachList);
		attachListView.setAdapter(docAttachAdapter);
		// Only the placeholder is toggled; the ListView keeps its layout visibility either way.
		if (attachList.size() == 0) {
			listview_nulltext.setVisibility(View.VISIBLE);
		} else {
			listview_nulltext.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
