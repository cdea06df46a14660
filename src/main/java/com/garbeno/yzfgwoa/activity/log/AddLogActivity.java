/*
 * Collects one piece of daily log text and submits it for today's date, as either the morning or
 * the afternoon part depending on a toggle button. A submit click checks the text, opens a
 * progress dialog that cannot be cancelled, then submit() builds the JSON request on a worker
 * thread and calls HttpComm.getLog. The worker stores the reply in jsonResult and posts to
 * handler, which closes the dialog and shows the outcome. Only a reply with errorCode 0 leads to
 * the activity finishing.
 */
package com.garbeno.yzfgwoa.activity.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.utils.HttpComm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLogActivity extends Activity {

	public static final String TAG = "xx";
	/**
	 * Written by the worker thread in submit() and read by handler once the message arrives.
	 */
	private JSONObject jsonResult;

	private Button amPmButton;
	private TextView tv_date;
	private String amContent;
	private String pmContent;
	private String content;

	private Dialog progressDialog;
	/**
	 * Runs on the main thread. Every message first closes the dialog from showDialog(), so
	 * showDialog() must run before submit(). what == 1 carries the reply and what == 2 a failed
	 * request; a null jsonResult is shown as a failed request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			if (msg.what == 1) {
				try {
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						new AlertDialog.Builder(AddLogActivity.this).setTitle("提示").setMessage("添加成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
					} else if (jsonResult != null) {
						// If errorDesc is absent, getString throws, and the catch below shows the
						// generic failure message instead.
						String desc = jsonResult.getString("errorDesc");
						new AlertDialog.Builder(AddLogActivity.this).setTitle("提示").setMessage(desc).setPositiveButton("确定", null).show();
						return;
					} else {
						new AlertDialog.Builder(AddLogActivity.this).setTitle("提示").setMessage("添加失败，请重试").setPositiveButton("确定", null).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new AlertDialog.Builder(AddLogActivity.this).setTitle("提示").setMessage("添加失败，请重试").setPositiveButton("确定", null).show();
				}
			} else if (msg.what == 2) {
				new AlertDialog.Builder(AddLogActivity.this).setTitle("提示").setMessage("添加失败，请重试").setPositiveButton("确定", null).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addlog);
		ImageButton back = (ImageButton) findViewById(R.id.back_btn);
		TextView submit = (TextView) findViewById(R.id.logadd_submit);
		tv_date = (TextView) findViewById(R.id.tv_date);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Switches the label between "上午" and "下午"; submit() later reads this label to choose
		// which content field receives the text.
		amPmButton = (Button) findViewById(R.id.pickdate);
		amPmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (amPmButton.getText().equals("上午")) {
					amPmButton.setText("下午");
				} else {
					amPmButton.setText("上午");
				}
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editText = (EditText) findViewById(R.id.log_info);
				// trim() makes input of only whitespace count as empty, so it is rejected with the
				// toast and no request is sent.
				content = editText.getText().toString().trim();
				if (content == null || content.length() == 0) {
					Toast.makeText(getApplicationContext(), "内容不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog must exist before submit() starts, because handler dismisses it on
				// every message.
				showDialog();
				submit();
			}
		});
		// Shows today's date in the same yyyy-MM-dd form that submit() sends as add_day.
		tv_date.setText(getDate("今天"));
	}

	/**
	 * Maps "今天", "昨天" and "前天" to day offsets 0, -1 and -2; any other tag yields an empty string.
	 */
	private String getDate(String tag) {
		String strDate = "";
		if (tag.equals("今天")) {
			strDate = setDateTime(0);
		} else if (tag.equals("昨天")) {
			strDate = setDateTime(-1);
		} else if (tag.equals("前天")) {
			strDate = setDateTime(-2);
		}
		return strDate;
	}

	private String setDateTime(int offset_day) {
		Date date = new Date();
		Calendar calendar = new GregorianCalendar();

		calendar.setTime(date);
		// Calendar.add carries across month and year ends, so an offset of -1 on the first of a
		// month gives the last day of the month before.
		calendar.add(Calendar.DATE, offset_day);

		Date datet = calendar.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = sdf.format(datet);
		return strDate;
	}

	public void submit() {
		new Thread() {
			public void run() {
				try {
					JSONObject jsonParam = new JSONObject();
					// One of amContent and pmContent gets the text and the other is sent as an
					// empty string; any label other than "上午" counts as afternoon.
					if (amPmButton.getText().equals("上午")) {
						amContent = content;
						pmContent = "";
					} else {
						amContent = "";
						pmContent = content;
					}
					jsonParam.put("amContent", amContent);
					jsonParam.put("pmContent", pmContent);
					jsonParam.put("add_day", getDate("今天"));
					// Any exception here, including one from the network call, skips the what == 1
					// message and sends what == 2 instead.
					jsonResult = HttpComm.getLog("mInsertDaily", jsonParam);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			};
		}.start();
	}

	/**
	 * This dialog cannot be cancelled, so it stays open until the handler dismisses it.
	 */
	private void showDialog() {
		progressDialog = new Dialog(AddLogActivity.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("   提交中    ");
		progressDialog.show();
	}
}
