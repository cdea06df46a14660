/*
 * Lists attachments by title and extension and, after a confirm dialog, downloads the tapped one
 * to local storage. downFile picks the folder, posts a progress notification and starts
 * downRunnable on a new thread. downloadFile streams the body to disk while refreshing that
 * notification, then the worker posts a success or failure Message to downHandler, which opens the
 * file or reports the error. The is_downing flag and the shared fields strURL, downName and
 * downFullFile tie these steps together.
 */
package com.garbeno.yzfgwoa.adapter.car;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.CarAttach;
import com.garbeno.yzfgwoa.common.OpenCustom;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.fragment.FragmentActivity3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class CarAttachAdapter extends BaseAdapter {

	private Context context;
	private List<CarAttach> attachList;





	String pubDept, title;
	int scrollHeight = 0;
	public String strURL = "";
	private String downDir = "czjoa/attach";
	private String downErrorMsg = "";
	private File downFullDir = null;
	private File downFullFile = null;
	/**
	 * new Handler() binds to the Looper of the thread that builds the adapter, so worker messages
	 * are handled there, where dialogs and startActivity may run; the adapter must be built on a
	 * Looper thread such as the main thread.
	 */
	private Handler downHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == DOWNLOAD_COMPLETE) {
				// 点击打开PendingIntent
				try{
					// On success the notification's tap action switches from the list screen to
					// ACTION_VIEW of the downloaded file, typed by OpenCustom.getMIMEType, and the
					// file is also opened right away.
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setAction(Intent.ACTION_VIEW);
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String type= OpenCustom.getMIMEType(downFullFile);
					install.setDataAndType(Uri.fromFile(downFullFile), type);
					downPendingIntent = PendingIntent.getActivity(
							context.getApplicationContext(), 0, install, 0);

					downNotification.defaults = Notification.DEFAULT_SOUND;
					downNotification.contentIntent = downPendingIntent;
					downNotification.contentView.setViewVisibility(
							R.id.update_notification_progressblock, View.GONE);
					downNotification.contentView.setTextViewText(
							R.id.update_notification_progresstext, "点击打开！");
					downNotificationManager.notify(NOTIFY_DOWN_ID,
							downNotification);

					// 直接打开
					context.startActivity(install);
				}catch(Exception ex){
					// Reached when opening fails, for example when no installed app handles the
					// MIME type.
					new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("打开失败，请确保手机已下载 安装打开 附件关联类型 的相关软件")
						.setPositiveButton("确定", null).show();
				}
				
			} else {
				// Any what other than DOWNLOAD_COMPLETE is a failure; the worker sets downErrorMsg
				// before sending.
				downNotification.contentView.setViewVisibility(
						R.id.update_notification_progressblock, View.GONE);
				downNotification.contentView.setTextViewText(
						R.id.update_notification_progresstext, "下载失败！"
								+ downErrorMsg);
				downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);

				new AlertDialog.Builder(context)
						.setTitle("警告")
						.setMessage("请检查网络连接，附件下载失败。")
						.setPositiveButton("确定", null).show();

			}
		}
	};
	private String downName = "";
	private Intent downIntent = null;
	private Notification downNotification = null;
	private NotificationManager downNotificationManager = null;
	private PendingIntent downPendingIntent = null;





	/**
	 * 文件下载，使用Notification提示下载进度
	 */

	public void downFile() {
		// Also checked before confirm sets the fields; returning keeps a running download's
		// notification and target file in place.
		if (is_downing)
			return;
		// 新建文件消息
		downNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		downNotification = new Notification();

		// Uses external storage plus downDir when mounted, otherwise the app's private files
		// directory.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState()))
			downFullDir = new File(Environment.getExternalStorageDirectory(),
					downDir);
		else
			downFullDir = this.context.getFilesDir();
		downFullFile = new File(downFullDir.getPath(), downName);
		String filename = downFullFile.getPath();

		// 修改附件文件的执行权限
		try {
			// chmod runs only for a name that resolves inside the download folder; its exit status
			// is ignored, and finally closes the process streams so its pipes are freed.
			if (isInDownDir(downFullFile)) {
				Process p = Runtime.getRuntime().exec(new String[] { "chmod", "+x", filename });
				try {
					p.waitFor();
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				} finally {
					p.getOutputStream().close();
					p.getInputStream().close();
					p.getErrorStream().close();
					p.destroy();
				}
			}
		} catch (IOException e) {
			Log.e(this.toString(), e.toString());
		}

		// 创建下载Intent，点击通知消息时返回下载界面
		downIntent = new Intent(context, FragmentActivity3.class);
		downPendingIntent = PendingIntent
				.getActivity(this.context, 0, downIntent, 0);

		// 创建通知
		downNotification.tickerText = "开始公文附件的下载任务";
		downNotification.contentIntent = downPendingIntent;

		// 创建Notification客户端视图
		RemoteViews views = new RemoteViews(context.getApplicationContext()
				.getPackageName(), R.layout.down_notification);
		views.setProgressBar(R.id.update_notification_progressbar, 100, 0,
				false);
		views.setTextViewText(R.id.update_notification_progresstext, "0%");
		downNotification.contentView = views;

		// 通知下载任务开始
		downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);
		// 开始线程对象，进行实际数据下载处理
		if (!is_downing) {
			// Set before the thread starts, so another confirm arriving meanwhile is turned away.
			is_downing = true;
			new Thread(new downRunnable()).start();
		}
	}

	private final static int DOWNLOAD_COMPLETE = 0;
	private final static int DOWNLOAD_FAIL = 1;

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator so
	 * a sibling like /x/attach2 does not pass for /x/attach. Example: downName "../a.txt" resolves
	 * outside and is rejected.
	 */
	private boolean isInDownDir(File file) throws IOException {
		String base = downFullDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	class downRunnable implements Runnable {
		Message message = downHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			is_downing = true;
			try {
				// Rechecked on the worker because downName comes from the attachment's title and
				// extension; a name escaping the folder fails the download.
				if (!isInDownDir(downFullFile))
					throw new IOException("invalid file name: " + downName);
				if (!downFullDir.exists())
					downFullDir.mkdirs();
				downFullFile.createNewFile();

				Log.i(toString(), strURL);

				// 调用下载方法进行文件实际下载，下载文件大小不大于0时按失败处理
				if (downloadFile(strURL, downFullFile) > 0) {
					// Only a positive byte count is success; an empty body takes the else branch
					// and fails.
					downHandler.sendMessage(message);
				} else {
					throw new IOException("empty file: " + downName);
				}
				is_downing = false; // 设置异步下载线程运行标志
			} catch (Exception eFile) {
				Log.e(this.toString(), eFile.toString());
				message.what = DOWNLOAD_FAIL;
				downErrorMsg = eFile.toString();
				is_downing = false;
				downHandler.sendMessage(message);
			}
		}
	}

	private static final int NOTIFY_DOWN_ID = 1;
	private ProgressDialog progressDialog = null;
	private volatile boolean is_downing = false;

	/**
	 * 下载文件，下载过程中更新Notification通知视图，用于线程中
	 */
	public long downloadFile(String strURL, File savedFile) throws Exception {
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		long bytesCopied = 0;
		try {
			URL url = new URL(strURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(20000);
			// getContentLength returns -1 when the length is unknown; progress updates are then
			// skipped but copying continues.
			int totalSize = urlConnection.getContentLength();
			int retCode = urlConnection.getResponseCode();

			// Only 404 is rejected here; other error codes make getInputStream throw an
			// IOException.
			if (retCode == 404) {
				throw new Exception("fail!");
			}
			inputStream = urlConnection.getInputStream();

			fos = new FileOutputStream(savedFile, false);
			byte buffer[] = new byte[4096];
			int readSize = 0;
			int oldProgress = 0;
			// The first chunk always updates the notification; later ones update when the percent
			// exceeds the mark by more than 5, and the mark then rises by 5. Example with 100000
			// bytes in 4096-byte reads: 4% shows and mark becomes 5; 8% is skipped; 12% passes 12
			// - 5 > 5 and mark becomes 10.
			while ((readSize = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, readSize);
				bytesCopied += readSize;
				// 每当下载进度有5%变化时，提示下载进度
				if (totalSize > 0 && (oldProgress == 0
						|| ((int) (bytesCopied * 100 / totalSize)) - 5 > oldProgress)) {
					oldProgress += 5;

					downNotification.contentView.setProgressBar(
							R.id.update_notification_progressbar, 100,
							((int) (100 * bytesCopied / totalSize)), false);
					downNotification.contentView
							.setTextViewText(
									R.id.update_notification_progresstext,
									(int) (100 * bytesCopied / totalSize) + "%");
					downNotificationManager.notify(NOTIFY_DOWN_ID,
							downNotification);
				}
			}
		} finally {
			// Releases the connection and both streams on every path; exceptions still propagate
			// to downRunnable.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return bytesCopied;
	}







	public CarAttachAdapter(Context context, List<CarAttach> attachList) {
		this.context = context;
		this.attachList = attachList;
	}

	@Override
	public int getCount() {
		return attachList.size();
	}

	@Override
	public Object getItem(int position) {
		return attachList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final CarAttach attach = attachList.get(position);
		
		convertView = LayoutInflater.from(context).inflate(R.layout.car_attach_item, null);
		
		final TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		tv_title.setText(attach.getAttachmenttitle()+"."+attach.getExtend());
		
		tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(context) // 创建文件下载提示窗口
				.setTitle("提示").setMessage("本次下载将会花费一定的流量，确定要下载吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// strURL and downName are only overwritten when no download is running,
						// since the worker still reads them.
						if (is_downing)
							return;
						strURL = StaticParam.ATTACH_DOWNLOAD_URL
								+ attach.getAttach_id();
						downName = attach.getAttachmenttitle()+"."+attach.getExtend();
						downFile();
						
					}
				}).show();
				
			}
		});
		
		return convertView;
	}

}
