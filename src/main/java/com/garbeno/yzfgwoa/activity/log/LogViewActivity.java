/*
 * Shows one daily log's morning and afternoon entries, loaded by id on a background thread, and
 * lets the user edit and resubmit them within a date window. onCreate reads the intent extras,
 * fills the header, decides whether the edit link is shown and starts the fetch. Each worker
 * thread posts its JSON response to handler, tagged RESULT_STATUS for the fetch or RESULT_STATUS +
 * 1 for the update. The handler fills the fields or shows a result dialog. The edit link toggles
 * between view and edit mode, and leaving edit mode calls updateLog.
 */
package com.garbeno.yzfgwoa.activity.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.utils.HttpComm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LogViewActivity extends Activity {
	/**
	 * Message code for the detail fetch; the update uses RESULT_STATUS + 1, and handler branches
	 * on exactly these two values.
	 */
	private static final int RESULT_STATUS = 0;
	/**
	 * Edit-permission flag from the extras, compared as the strings "0" and "1".
	 */
	private String flag;
	private int dailyid;
	private String name;
	private String dep;
	private EditText lv_am;
	private EditText lv_pm;
	private TextView tv_c;
	/**
	 * Holds the response of whichever message handler processed last; each message overwrites it.
	 */
	private JSONObject jsonResult;

	private String time;
	private String amcontent;
	private String pmcontent;
	private Context mContext;
	private TextView lv_time;
	private TextView lv_name;
	private TextView lv_dep;
	private TextView lv_addtime;

	/**
	 * Shown while the detail fetch runs and dismissed only in the RESULT_STATUS branch of handler.
	 */
	private ProgressDialog progressDialog = null;
	private Button ib_date;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;

	/**
	 * Turns a SHOW_DATAPICK message into showDialog(DATE_DIALOG_ID), which shows the dialog the
	 * activity supplies for that id.
	 */
	Handler saleHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SHOW_DATAPICK) {
				showDialog(DATE_DIALOG_ID);
			}
		}
	};

	// 按钮点击事件
	class DateButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A new Message has what == 0, which equals SHOW_DATAPICK, so the sent message opens
			// the date dialog even when the clicked view is not ib_date.
			Message msg = new Message();
			if (ib_date.equals((Button) v)) {
				msg.what = SHOW_DATAPICK;
			}
			saleHandler.sendMessage(msg);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logview);
		mContext = LogViewActivity.this;
		Bundle mBundle = getIntent().getExtras();
		flag = mBundle.getString("flag");
		// dailyid arrives as a string extra; a non-numeric value makes parseInt throw and onCreate
		// stops.
		dailyid = Integer.parseInt(mBundle.getString("dailyid"));
		name = mBundle.getString("name");
		dep = mBundle.getString("dep");
		time = mBundle.getString("time");
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("日志详情");
		lv_am = (EditText) findViewById(R.id.lv_am);
		lv_pm = (EditText) findViewById(R.id.lv_pm);
		tv_c = (TextView) findViewById(R.id.logview_change);
		TextView ib_text = (TextView) findViewById(R.id.ib_text);
		lv_time = (TextView) findViewById(R.id.lv_time);
		lv_name = (TextView) findViewById(R.id.lv_name);
		lv_dep = (TextView) findViewById(R.id.lv_dep);
		lv_addtime = (TextView) findViewById(R.id.lv_addtime);
		// The extra can hold the literal text "null", which is shown as an empty date.
		if (time.equals("null")) {
			time = "";
		}
		lv_time.setText(time);
		lv_name.setText("姓名 : " + name);
		lv_dep.setText("部门 : " + dep);
		lv_addtime.setText("时间 : " + time);
		// Preliminary visibility only; the date check further down always sets tv_c again.
		if (flag.equals("0")) {

			tv_c.setVisibility(View.GONE);
		} else {
			tv_c.setVisibility(View.VISIBLE);
		}
		Date date = new Date();
		// Both today and yesterday are formatted as eight digits with no separators, the form
		// timelast is reduced to.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String timenow = format.format(date);
		// Removing the dashes from a "yyyy-MM-dd" time gives the same digit layout as timenow, so
		// the two can be compared as strings.
		String timelast = time.replace("-", "");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		String timeyesterday = format.format(calendar.getTime());

		// Local hour of day in the range 0–23, from the deprecated Date.getHours.
		int hour = new Date().getHours();
		// This check sets the final visibility of tv_c. Editing is offered if the log is today's
		// and flag is "1", or, for any flag, if the log is yesterday's and
		// the local hour is before 9.
		if ((timelast.equals(timenow) && flag.equals("1"))
				|| (timelast.equals(timeyesterday) && hour < 9)) {
			tv_c.setVisibility(View.VISIBLE);
		} else {
			tv_c.setVisibility(View.GONE);
		}
		tv_c.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The link's own text stores the mode: "修改" means view mode, and tapping it
				// switches to edit mode and relabels it "完成".
				if (tv_c.getText().equals("修改")) {
					tv_c.setText("完成");
					String amcontentl = lv_am.getText().toString();
					String pmcontentl = lv_pm.getText().toString();
					// Only fields that already hold text are unlocked, with the cursor placed at
					// the end. If both are empty, no branch matches and both fields stay as they
					// were.
					if (amcontentl != null && amcontentl.length() != 0
							&& pmcontentl != null && pmcontentl.length() != 0) {
						lv_am.setEnabled(true);
						lv_am.setSelection(amcontentl.length());
						lv_pm.setEnabled(true);
						lv_pm.setSelection(pmcontentl.length());
					} else if (amcontentl != null
							&& amcontentl.length() != 0
							&& (pmcontentl == null || pmcontentl.length() <= 0)) {
						lv_am.setEnabled(true);
						lv_am.setSelection(amcontentl.length());
						lv_pm.setEnabled(false);
					} else if (pmcontentl != null
							&& pmcontentl.length() != 0
							&& (amcontentl == null || amcontentl.length() <= 0)) {
						lv_pm.setEnabled(true);
						lv_pm.setSelection(pmcontentl.length());
						lv_am.setEnabled(false);
					}

				} else {
					// Leaving edit mode locks both fields, restores the label and sends the
					// current texts to the server.
					tv_c.setText("修改");
					lv_am.setEnabled(false);
					lv_pm.setEnabled(false);
					updateLog();
				}
			}
		});
		ImageButton back = (ImageButton) findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Cancelable, indeterminate progress dialog; it stays until the fetch response arrives.
		progressDialog = ProgressDialog.show(mContext, "请稍等...",
				"正在加载信息详情...", true, true);
		// The request runs off the main thread. Its response reaches handler, which was created on
		// the main thread and therefore runs there.
		new Thread() {
			public void run() {
				JSONObject param = new JSONObject();
				try {
					param.put("dailyid", dailyid);
					JSONObject result = HttpComm.getLog("mGetDailyDetail", param);
					Message msg = new Message();
					msg.what = LogViewActivity.RESULT_STATUS;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			jsonResult = (JSONObject) msg.obj;
			// Update response: errorCode 0 shows a success dialog whose OK button closes the
			// activity.
			if (msg.what == RESULT_STATUS + 1) {

				try {
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage("修改成功")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										finish();
									}
								}).show();
						;

					} else if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 1301) {
						String desc = jsonResult.getString("errorDesc");
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage(desc)
								.setPositiveButton("确定", null).show();
					} else if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 1302) {
						String desc = jsonResult.getString("errorDesc");
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage(desc)
								.setPositiveButton("确定", null).show();
					} else if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 1303) {
						String desc = jsonResult.getString("errorDesc");
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage(desc)
								.setPositiveButton("确定", null).show();
					} else {
						new AlertDialog.Builder(mContext)
								.setMessage("信息详情加载失败，请确保网络、服务正常！")
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == RESULT_STATUS) {
				progressDialog.dismiss();

				try {
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						JSONObject meetInfo = jsonResult.getJSONObject("result");
						amcontent = meetInfo.getString("amContent");
						pmcontent = meetInfo.getString("pmContent");
						// Each non-empty text is shown with two leading spaces; an empty one
						// leaves its field unchanged.
						if (amcontent != null && amcontent.length() != 0) {

							lv_am.setText("  " + amcontent);
						}
						if (pmcontent != null && pmcontent.length() != 0) {

							lv_pm.setText("  " + pmcontent);
						}
					} else {
						new AlertDialog.Builder(mContext)
								.setMessage("信息详情加载失败，请确保网络、服务正常！")
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Sends both fields' current texts, trimmed, so the two leading spaces added for display are
	 * not saved, together with dailyid under the update action.
	 */
	public void updateLog() {
		new Thread() {
			public void run() {

				try {
					JSONObject param = new JSONObject();
					param.put("amContent",
							lv_am.getText().toString().trim());
					param.put("pmContent",
							lv_pm.getText().toString().trim());
					param.put("dailyid", dailyid);
					// The result travels with the message. If an exception is thrown, no
					// message is sent and no dialog appears.
					JSONObject result = HttpComm.getLog("mUpdateDaily", param);
					Message msg = new Message();
					msg.what = LogViewActivity.RESULT_STATUS + 1;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

	}
}
