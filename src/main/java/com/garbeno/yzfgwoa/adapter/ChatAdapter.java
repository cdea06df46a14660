/*
 * Binds chat rows from a cursor with date, _id, message, from_me, jid and read columns. Marker
 * strings in the message choose a picture, voice or text layout, and from_me chooses the sent or
 * received variant. getView reads the row, builds a ViewHolder, and schedules unread received
 * messages to be marked read through a content provider after a delay. It then hands the row to a
 * handler for its kind. The picture and voice handlers split a data part and a file name out of
 * the message and find a local file, generating it through CommonUtils when needed. They then
 * attach click listeners.
 */
package com.garbeno.yzfgwoa.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.ImageShower;
import com.garbeno.yzfgwoa.utils.BitmapCommon;
import com.garbeno.yzfgwoa.utils.CommonUtils;
import com.garbeno.yzfgwoa.utils.L;
import com.garbeno.yzfgwoa.utils.SmileUtils;
import com.garbeno.yzfgwoa.utils.TimeUtil;
import com.garbeno.yzfgwoa.view.VoicePlayClickListener;

public class ChatAdapter extends SimpleCursorAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Milliseconds to wait before an unread received message is written back as read.
	 */
	private static final int DELAY_NEWMSG = 2000;
	private static boolean playState = false;
	private MediaPlayer media;
	private Activity activity;

	/** ViewHolder */
	public static class ViewHolder {
		LinearLayout container_status_btn;
		ImageView head_iv;
		ImageView iv;
		ImageView playBtn;
		TextView tv;
		ImageView staus_iv ; // 发送状态标志 未读消息数
		ImageView iv_read_status; // 已读标志
		LinearLayout ll_container;
		TextView timeLength;
		TextView size;
		TextView tv_userId ;

		TextView tv_ack;

		TextView tv_delivered;
	}

	/**
	 * Layout 0 and a null target-id array mean SimpleCursorAdapter's own binding is not used;
	 * getView builds every row. The context must be an Activity or the cast throws
	 * ClassCastException.
	 */
	public ChatAdapter(final Context context, Cursor cursor, String[] from) {
		super(context, 0, cursor, from, null);
		mContext = context;
		activity = (Activity) context;
		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * 根据消息内容和消息类型获取消息Item布局
	 * 
	 * @param message
	 * @param position
	 * @return
	 */
	private View createViewByMessage(String message, int position,
			int to_or_from_me) {
		// 0 selects the received layouts and 1 the sent ones. Any other value returns null.
		switch (to_or_from_me) {
		case 0:
			// Picture is tested before voice, so a message containing both markers gets the
			// picture layout.
			if (message.contains("<picture_YY>"))
				return mInflater.inflate(R.layout.row_received_picture, null);
			else if (message.contains("<voice_YY>"))
				return mInflater.inflate(R.layout.row_received_voice, null);
			else
				return mInflater.inflate(R.layout.row_received_message, null);
		case 1:
			if (message.contains("<picture_YY>"))
				return mInflater.inflate(R.layout.row_sent_picture, null);
			else if (message.contains("<voice_YY>"))
				return mInflater.inflate(R.layout.row_sent_voice, null);
			else
				return mInflater.inflate(R.layout.row_sent_message, null);

		default:
			return null;
		}

	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// 获取 Cursor
		Cursor cursor = this.getCursor();
		// 移动 Cursor 到指定位置
		cursor.moveToPosition(position);
		// 获取消息时间
		long msgTime = cursor.getLong(cursor
				.getColumnIndex("date"));
		 int messageId = cursor.getInt(cursor.getColumnIndex("_id"));
		String msgTimeStr = TimeUtil.getChatTime(msgTime);
		// 获取内容
		String message = cursor.getString(cursor
				.getColumnIndex("message"));
		// 消息类型
		int fromMe = cursor
				.getInt(cursor.getColumnIndex("from_me"));
		// Only from_me == 1 counts as sent, so for example 2 becomes 0 (received).
		int to_or_from_me = fromMe==1?1:0;
		//用户ID
		String user_id = cursor.getString(cursor.getColumnIndex("jid"));
		// 获取阅读状态
		int unRead = cursor.getInt(cursor
				.getColumnIndex("read"));
		
		// The row is rebuilt when there is no view or when the tag keyed by the constant plus
		// fromMe is missing.
		if (view == null || view.getTag(2131099927 + fromMe) == null) {
			// 通过消息类型获取不同的布局
			view  = createViewByMessage(message, position,
					fromMe);
			holder = new ViewHolder();
			// Each kind fills only the holder fields its layout has; picture rows leave tv and
			// staus_iv null. A failed lookup is swallowed and leaves that field null.
			if (message.contains("<picture_YY>")) {// 图片
				try {
				holder.iv = (ImageView) view.findViewById(R.id.iv_sendPicture);
				holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
				holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}
			} else if (message.contains("<voice_YY>")) //VOICE
			try {
				holder.iv = (ImageView) view.findViewById(R.id.iv_voice);
				holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) view.findViewById(R.id.tv_length);
				holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
				holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
			} catch (Exception e) {
			}
			else{
				try {
				holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
				holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
				holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
				} catch (Exception e) {
			}
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Only received rows with read == 0 are scheduled, and each rebind schedules another
		// update until the cursor shows read = 1.
		if ((to_or_from_me == 0) && (unRead == 0)) {
			// 设置延迟Handler来修改消息的阅读状态
			markAsReadDelayed(messageId, DELAY_NEWMSG);
		}
		
		// tv_ack and tv_delivered are looked up on every bind and null-checked, because not every
		// sent layout need contain them.
		if (fromMe == 1) {
			holder.tv_ack = (TextView) view.findViewById(R.id.tv_ack);
			holder.tv_delivered = (TextView) view.findViewById(R.id.tv_delivered);
			if (holder.tv_ack != null) {
				if ((to_or_from_me == 0) && (unRead == 0)) {
					if (holder.tv_delivered != null)
						holder.tv_delivered.setVisibility(View.INVISIBLE);
					holder.tv_ack.setVisibility(View.VISIBLE);
				} else
					{ 
					holder.tv_ack.setVisibility(View.INVISIBLE);
					if (holder.tv_delivered != null)
						holder.tv_delivered.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// The handlers use the same marker order as the layout choice, so the holder fields they
		// touch match the inflated layout.
		if (message.contains("<picture_YY>")) {
			handleImageMessage(message, holder, position,view, fromMe);
		} else if (message.contains("<voice_YY>")) {
			handleVoiceMessage(message, holder, position,view, fromMe);
		} else {
			handleTextMessage(message, holder, position);
		}
		
		// Every row layout must contain R.id.timestamp, or setText throws.
		TextView timestamp = (TextView) view.findViewById(R.id.timestamp);
		timestamp.setText(msgTimeStr);
		return view;

	}
	
	
	
	// 延迟 标记为已读 状态
	private void markAsReadDelayed(final int messageId, int delayMillis) {
		// A Handler built with no arguments posts to the calling thread's Looper, so markAsRead
		// runs on the thread that ran getView.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				markAsRead(messageId);
			}
		}, delayMillis);
	}

	// 标记为已读
		private void markAsRead(int messageId){
		// The row id is appended to the path, so id 42 yields .../chats/42, and read is set to 1
		// on that row.
		Uri uri = Uri.parse("content://com.garbeno.yzfgwoa.provider.Chats/chats/" + messageId);
		L.d("markAsRead: "+uri);
		ContentValues values = new ContentValues();
		values.put("read", 1);//已读
		mContext.getContentResolver().update(uri, values, null, null);
	}
	
	private void handleImageMessage(final String message,
			final ViewHolder holder, int position,final View view,final int to_or_from_me) {
		System.out.println(message);
		
		// The placeholder is set first so it stays visible if the bitmap cannot be loaded.
		holder.iv.setImageResource(R.drawable.default_image);
		// The text after the marker splits on '@' into data and file name, so
		// "<picture_YY>abc@img1" gives strs = ["abc", "img1"]. Without an '@', reading strs[1]
		// throws ArrayIndexOutOfBoundsException.
		String spString = message.split("<picture_YY>")[1];
		String[] strs = spString.split("@");
		System.out.println("数组0--"+strs[0]);
		System.out.println("数组1--"+strs[1]);
		// A name that is empty or contains a path separator or NUL gets no file path. The click is
		// cleared and the placeholder remains.
		if (!isPlainFileName(strs[1])) {
			holder.iv.setOnClickListener(null);
			return;
		}
		String path = Environment.getExternalStorageDirectory()+"/tzoa/image/"+strs[1]+".jpg";
        // When CommonUtils.judge returns false for this path, GenerateImage builds the file from
        // the data part and returns the path to use.
        if (!CommonUtils.judge(CommonUtils.getImagePathFromSD(), path)){
        	path=CommonUtils.GenerateImage(strs[0], strs[1]);
        }
		Bitmap bitmap;
		
		
		// Catching OutOfMemoryError leaves the placeholder instead of crashing on an oversized
		// image.
		try {
			bitmap = BitmapCommon.setBitmapSize(path);
			holder.iv.setImageBitmap(bitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		System.out.println(path);
		// The anonymous listener needs a final copy of the path, which ImageShower receives as the
		// "dir" extra.
		final String dir = path;
		holder.iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("dir", dir);
				intent.setClass(mContext, ImageShower.class);
				mContext.startActivity(intent);
			}
		});
	}


	private void handleVoiceMessage(final String message,
			final ViewHolder holder, final int position,final View view,final int to_or_from_me) {
		
			String[] spString = message.split("<voice_YY>");
			System.out.println(message);
			String[] longinfor = spString[1].split("&");
			String[] endinfor = longinfor[1].split("@");
			// A rejected name still shows the duration but gets no playback listener.
			if (!isPlainFileName(longinfor[1])) {
				holder.iv.setOnClickListener(null);
				holder.tv.setText(endinfor[0] + "''");
				return;
			}
			
			String path = Environment.getExternalStorageDirectory()+"/TZOACHAT/Record"+"/"+longinfor[1]+".mp3" ;
			// GenerateVoic supplies the path from the data and name parts when judge returns
			// false.
			if (!CommonUtils.judge(CommonUtils.getImagePathFromSD(), path))
				path=CommonUtils.GenerateVoic(longinfor[0], longinfor[1]);
			
			System.out.println(path);
			
			holder.iv.setOnClickListener(new VoicePlayClickListener(activity,
					message, holder.iv,to_or_from_me,path));
			holder.tv.setText(endinfor[0] + "''");
			
			}

	/**
	 * Rejects null, empty strings and any name with '/', '\\' or NUL, so "img1" passes and "a/b"
	 * fails.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0;
	}

	private void handleTextMessage(String message, ViewHolder holder,
			final int position) {
		// The text layout fills tv from tv_chatcontent, so holder.tv is set here. SPANNABLE keeps
		// the emoticon spans from SmileUtils.
		Spannable span = SmileUtils.getSmiledText(mContext, message);
		holder.tv.setText(span, TextView.BufferType.SPANNABLE);
		holder.tv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no further long-click handling
				// follows.
				return true;
			}
		});
	}

}
