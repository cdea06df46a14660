/*
 * Lists a document's attachments and downloads one when its title is tapped, showing progress in a
 * status-bar notification and opening the file afterwards. A tap stores the URL and title in
 * shared fields and calls downFile. downFile picks the target file, posts the first notification
 * and starts a thread running downRunnable. That thread writes the file through downloadFile,
 * which updates the notification's progress as bytes arrive, then posts a success or failure
 * Message to downHandler. The handler either turns the notification into a tap-to-open entry and
 * launches a viewer, or shows a failure dialog.
 */
package com.garbeno.yzfgwoa.adapter;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.garbeno.yzfgwoa.bean.DocAttachmentDao;
import com.garbeno.yzfgwoa.common.OpenCustom;
import com.garbeno.yzfgwoa.fragment.FragmentActivity3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DocAttachAdapter extends BaseAdapter {

	private Context context; // 上下文环境
	private List<DocAttachmentDao> attachList; // 信息列表
	String pubDept;
	String title;
	int scrollHeight = 0;
	/**
	 * Set from the tapped attachment just before downFile runs, and read later by the worker
	 * thread.
	 */
	public String strURL = "";	//下载地址
	private String downDir="czjoa/attach"; //下载到存储卡中的缺省目录
	/**
	 * Filled by the worker thread's catch block before it sends the failure message, so the
	 * handler can append it to the notification text.
	 */
	private String downErrorMsg=""; //下载过程中的出错信息

	private final static int NOTIFY_DOWN_ID = 1; //消息号
	private final static int DOWNLOAD_COMPLETE = 0; //下载完毕
	private final static int DOWNLOAD_FAIL = 1; //下载过程中出错

	private File downFullDir=null; //附件存放路径；有SD卡时存到SD卡上
	private File downFullFile=null; 	//附件文件及路径
	/**
	 * A Handler built without a looper argument binds to the thread that constructs the adapter,
	 * so the adapter must be created on the UI thread for the dialogs and startActivity here to
	 * work.
	 */
	private Handler downHandler = new Handler()
	{
		// 收到附件下载完毕的信息时，打开附件；否则提示下载失败
		public void handleMessage(Message msg)
		{
			if (msg.what == DOWNLOAD_COMPLETE)
			{
				try
				{
					//修改notification
					Intent updateIntent = new Intent(android.content.Intent.ACTION_VIEW);
					updateIntent.setAction(Intent.ACTION_VIEW);
					updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// The MIME type comes from OpenCustom based on the downloaded file, so the
					// ACTION_VIEW intent can be matched to an installed viewer.
					String mimeType = OpenCustom.getMIMEType(downFullFile);
					Uri uri = Uri.fromFile(downFullFile);
					updateIntent.setDataAndType(uri, mimeType);

					downPendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
							0, updateIntent, 0);
					downNotification.defaults = Notification.DEFAULT_SOUND;
					downNotification.contentIntent = downPendingIntent;
					downNotification.contentView.setViewVisibility(R.id.update_notification_progressblock, View.GONE) ;
					downNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "点击打开！");
					downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);

					// If no activity handles this file type, startActivity throws and the catch
					// below shows a dialog instead.
					context.startActivity(updateIntent); //打开附件
				} catch (Exception e) {
					new AlertDialog.Builder(context).setTitle("提示")
							.setMessage("打开失败，请确保手机已下载 安装打开 附件关联类型 的相关软件")
							.setPositiveButton("确定", null).show();
				}
			}
			else
			{
				//先停止掉原来的下载进度条，再提示下载出错
				downNotification.contentView.setViewVisibility(R.id.update_notification_progressblock, View.GONE) ;
				downNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "下载失败！" + downErrorMsg);
				downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);

				new AlertDialog.Builder(context).setTitle("警告")
						.setMessage("请检查网络连接，附件下载失败。")
						.setPositiveButton("确定", null)
						.show();
			}
		}
	};

	private Intent 				downIntent = null; //点击通知栏后跳转的Intent
	private String 				downName="";	//附件文件名称
	private Notification 		downNotification=null; //定义一个notification
	private NotificationManager downNotificationManager=null; //定义他的状态管理器，用于设置状态。
	//定义notification所要启动的意向
	private PendingIntent		downPendingIntent = null;
	//目前是否在下载
	private boolean		 		is_downing = false;
	private ProgressDialog progressDialog = null;

	public DocAttachAdapter(Context context, List<DocAttachmentDao> attachList) {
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

		final DocAttachmentDao attach = attachList.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.doc_attachment_item, null);
		TextView attachtitle = (TextView) view.findViewById(R.id.tv_attach_title);
		attachtitle.setText(attach.getAttachtitle());

		attachtitle.setOnClickListener(new View.OnClickListener() {//点击附件标题时下载附件
			@Override
			public void onClick(View v) {
				// Taps are ignored while a download runs; the flag is set in downFile before the
				// thread starts and cleared by the thread when it ends.
				if (is_downing) {
					return;
				}
				strURL=attach.getAttachpath();
				downName=attach.getAttachtitle();
				downFile();
			}
		});

		return view;
	}

	//下载的过程
	public void downFile(){
		//定义通知栏展现的内容信息
		downNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		downNotification = new Notification();

		//SDcard是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// With external storage mounted the file goes under downDir on it; otherwise it goes
			// into the app's private files directory.
			downFullDir = new File(Environment.getExternalStorageDirectory(), downDir);
		} else//没内存卡就存机身内存
		{
			downFullDir = context.getFilesDir();
		}

		// new File(downName).getName() keeps only the last path segment of the title, so for
		// example "a/b/report.doc" becomes "report.doc" inside downFullDir.
		downFullFile= new File(downFullDir.getPath(), new File(downName).getName());
		// chmod runs only when the target resolves inside downFullDir; if it fails, the error is
		// logged and the download still goes ahead.
		if (isInsideDir(downFullDir, downFullFile)) {
			String[] command = {"chmod", "+x", downFullFile.getPath()};	//给下载的文件加上可执行权限
			try {
				Process p = Runtime.getRuntime().exec(command);
				p.waitFor();
				p.destroy();
			} catch (IOException | InterruptedException e) {
				Log.e(this.toString(),e.toString());
			}
		}

		// Until the download finishes, tapping the notification opens FragmentActivity3; on
		// success the handler swaps in an intent that opens the file.
		downIntent = new Intent(context, FragmentActivity3.class); //点击后会调用FragmentActivity3

		downPendingIntent = PendingIntent.getActivity(context, 0, downIntent, 0);
		downNotification.icon = R.drawable.app_icon;	// 这个图标放到左上角
		downNotification.tickerText = "开始公文附件的下载任务";	//右上角信息
		downNotification.contentIntent = downPendingIntent;

		RemoteViews downRv=new RemoteViews(context.getApplicationContext().getPackageName(),
				R.layout.down_notification);
		//设置通知栏显示内容
		downRv.setProgressBar(R.id.update_notification_progressbar, 100, 0, false);
		downRv.setTextViewText(R.id.update_notification_progresstext, "0%") ;
		downNotification.contentView = downRv;

		//把downNotification变量 通过通知管理器的notify方法添加到系统的通知中
		downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);

		// A worker starts only if none is running; otherwise this call just reposts the
		// notification.
		if(!is_downing) {
			is_downing = true;
			//另开一个线程进行下载
			new Thread(new downRunnable()).start();
		}
	}

	//把下载文件的动作另开一个线程，下载过程中更新下载进度条
	class downRunnable implements Runnable{

		/**
		 * The Message is obtained once, when the runnable is created, and run sends it exactly
		 * once, with what set to either complete or fail.
		 */
		Message message =downHandler.obtainMessage(); //给UI线程发送消息信息
		//启动的方法
		public void run() {
			message.what=DOWNLOAD_COMPLETE;
			is_downing =true;
			try {
				//sdcard的判断已经在定义downFullDir前已经完成
				if (!downFullDir.exists()) {	// 目录不存在，则建立目录
					downFullDir.mkdirs();

				}
				// The containment check is repeated on the worker thread right before the file is
				// created, so a name that resolves outside the directory makes the download fail
				// instead of writing elsewhere.
				if (!isInsideDir(downFullDir, downFullFile)) {
					throw new IOException("invalid file name: " + downName);
				}
				downFullFile.createNewFile();
				//下载函数，带进度条
				long downFileSize=0;
				Log.i(this.toString(), strURL);
				downFileSize= downloadFile(strURL, downFullFile);
				//如果下载处理成功
				if (downFileSize  >  0) {	//发送下载成功的信息通知UI线程
					downHandler.sendMessage(message);
				} else {
					throw new IOException("empty file: " + downName);
				}

				is_downing =false;
			}
			catch(Exception e) {	//下载过程中出错。发送下载失败的信息通知UI线程
				Log.e(this.toString(),e.toString());
				is_downing =false;
				message.what=DOWNLOAD_FAIL;
				downErrorMsg=e.toString();
				downHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * trailing separator keeps a sibling such as "/x/attach2" from matching the directory
	 * "/x/attach". Any IOException while resolving counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/***
	 * 下载文件,带进度条
	 *
	 * @return long 返回下载的字节数
	 */
	public long downloadFile(String url, File file) throws Exception{
		long size = 0;
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URL downUrl= new URL(url);
			conn = (HttpURLConnection) downUrl.openConnection();
			conn.setRequestProperty("User-Agent","PacificHttpClient");
			conn.setConnectTimeout(10 *  1000);
			conn.setReadTimeout(20 *  1000);

			// 获得文件尺寸大小
			int respCd= conn.getContentLength( );
			// Only a 404 is turned into an exception here; other error responses surface when
			// getInputStream is called.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND){
				throw new Exception("fail!");
			}

			in = conn.getInputStream();
			out = new FileOutputStream(file, false);
			byte[] buffer = new byte[4 *  1024];
			int len;
			int percentage=0;
			int oldPercentage=0;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer,0,len);
				size = size + len;
				// Progress updates on the first chunk, then whenever the real percentage exceeds
				// oldPercentage by more than 5; oldPercentage goes up by 5 per update. Take 100000
				// bytes with each read returning 4096. At 4096 bytes (4%) it updates and
				// oldPercentage becomes 5. At 8192 (8%) it skips, since 8-5 is not above 5. At
				// 12288 (12%) it updates and oldPercentage becomes 10.
				if (respCd > 0 && (oldPercentage==0 || (int)((size * 100) / respCd)-5 > oldPercentage)) {
					//每增加5%才更新一次进度条，需调用notify才会生效
					oldPercentage += 5;
					percentage=(int)((size * 100) / respCd);
					downNotification.contentView.setProgressBar(R.id.update_notification_progressbar, 100, percentage, false);
					downNotification.contentView.setTextViewText(R.id.update_notification_progresstext, percentage  +  "%") ;
					downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);
				}
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
		// Returns the number of bytes written, which the worker thread treats as a failure when it
		// is 0.
		return size;
	}

}
