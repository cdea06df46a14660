/*
 * Collects a meal request (reason, time, headcount, unit, optional note and an approving leader),
 * validates it and posts it to the server. initView wires the views, the date dialog and a
 * readable local database. Tapping the leader field lists people from that database and stores the
 * chosen person's id in pId, which saveData requires before it calls submit. submit runs the
 * request on a worker thread that writes the reply into the shared jsonResult field and then posts
 * message 1 to handler, which closes the progress dialog and reports the outcome.
 */
package com.garbeno.yzfgwoa.activity.dinner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.LeaveType;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.DateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveDinnerLeaderActivity extends Activity implements
		View.OnClickListener {
	private EditText et_sy, et_rs, et_bz, et_dw;
	private ImageButton ib_back;// 返回
	private TextView tv_save;// 保存

	private ArrayAdapter<String> arr_adapter;

	private Spinner spinner;

	private String str_sy = "";
	private String str_rs = "";
	private String str_bz = "";
	private String str_dw = "";
	private String str_date = "";

	private String leave_type = "1";

	private TextView tv_date, tv_ld;
	private DateTimeDialog DATE_START;
	private SimpleDateFormat mFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");// 时间格式

	private List<LeaveType> leaveTypeList = new ArrayList<LeaveType>();

	private ProgressDialog progressDialog;

	private Context mContext;

	/**
	 * Id of the leader picked in the tv_ld dialog; empty until a choice is made, and saveData will
	 * not submit while it is empty.
	 */
	private String pId = "";
	private DatabaseHelper localDatabaseHelper;
	private SQLiteDatabase localSQLiteDatabase;
	/**
	 * Reply shared between the worker thread and handler: the worker stores it before posting
	 * message 1, so handler reads it only after that message arrives; null means the request
	 * failed.
	 */
	private JSONObject jsonResult;
	/**
	 * Created on the UI thread, so handleMessage runs there and may show dialogs. Only message 1
	 * is acted on, and every branch, the catch included, first closes the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					// errorCode 0 means success; the dialog's OK button then finishes this
					// activity.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage("申请成功")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
					} else if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 1222) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage("当前部门没有部门领导，申请失败")
								.setPositiveButton("确定", null).show();
					} else {
						cancelProgressDialog();
						String errorMsg = "申请失败";
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage(errorMsg)
								.setPositiveButton("确定", null).show();
					}
				} catch (JSONException e) {
					// A reply without errorCode only closes the progress dialog and shows no
					// message.
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which otherwise makes the window feature request throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_savedinner);

		mContext = this;
		initView();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.back_btn);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_date = (TextView) findViewById(R.id.tv_date);

		et_sy = (EditText) findViewById(R.id.et_sy);
		et_rs = (EditText) findViewById(R.id.et_rs);
		et_bz = (EditText) findViewById(R.id.et_bz);
		et_dw = (EditText) findViewById(R.id.et_dw);
		et_bz = (EditText) findViewById(R.id.et_bz);

		tv_ld = (TextView) findViewById(R.id.tv_ld);

		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_ld.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		// The date dialog reports the user's choice through startListener, which writes it into
		// tv_date.
		DATE_START = new DateTimeDialog(mContext, null, startListener);

		localDatabaseHelper = new DatabaseHelper(getApplicationContext());
		// Kept open for the leader lookups in onClick and closed in onDestroy.
		localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();

	}

	public void getType() {

		new Thread() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					jsonResult = HttpComm.getData(
							"getLeaveTypeList", json);

					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void saveData() {
		// Fields are read at click time into the str_ fields that the submit thread sends; checks
		// run in the order shown and stop at the first failure, each with its own toast. The note
		// is the only field not checked.
		str_sy = et_sy.getText().toString().trim();
		str_date = tv_date.getText().toString().trim();
		str_rs = et_rs.getText().toString().trim();
		str_dw = et_dw.getText().toString().trim();
		str_bz = et_bz.getText().toString().trim();
		if (str_sy.equals("")) {
			Toast.makeText(this, "请输入用餐事由", Toast.LENGTH_SHORT).show();
		} else if ("".equals(str_date) || "请点击选择用餐时间".equals(str_date)) {
			Toast.makeText(this, "请选择用餐时间", Toast.LENGTH_SHORT).show();
		} else if ("".equals(str_rs) || "请输入用餐人数".equals(str_rs)) {
			Toast.makeText(this, "请输入用餐人数", Toast.LENGTH_SHORT).show();
		} else if ("".equals(str_dw) || "请输入用餐单位".equals(str_dw)) {
			Toast.makeText(this, "请输入用餐单位", Toast.LENGTH_SHORT).show();
		} else if(pId.equals("")){
			Toast.makeText(this, "请选择审批领导", Toast.LENGTH_SHORT).show();
		} else {
			submit();
		}
	}

	public void submit() {
		// Shown before the thread starts; handler dismisses it once message 1 arrives.
		buildProgressDialog();
		new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject();

					// User and department ids are read from StaticParam at send time.
					json.put("userid", StaticParam.USER_ID);
					json.put("depid", StaticParam.DEPT_ID);
					json.put("yc_reason", str_sy);
					json.put("l_depart", str_dw);
					json.put("l_person", str_rs);
					json.put("use_time", str_date);
					json.put("bz", str_bz);
					json.put("ldid", pId);
					jsonResult = HttpComm.getData(
							"addMeal", json);

					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);

				} catch (Exception e) {
					// On any failure jsonResult is cleared and message 1 is still sent, so handler
					// shows the generic failure and closes the progress dialog.
					e.printStackTrace();
					jsonResult = null;
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.tv_save:
			saveData();
			break;
		case R.id.tv_ld:
			// Candidates come from the local database for StaticParam.ZHEN_DEPTID, not from the
			// server.
			final List<PersonDao> personList = localDatabaseHelper
					.queryPersonName(localSQLiteDatabase,
							StaticParam.ZHEN_DEPTID);
			if (personList.size() == 0) {
				Toast.makeText(mContext, "暂无人员选择", Toast.LENGTH_SHORT)
						.show();
			} else {
				List<String> nameList = new ArrayList<String>();
				for (int i = 0; i < personList.size(); i++) {
					nameList.add(personList.get(i).getUserName());
				}
				String[] pl = nameList.toArray(new String[nameList
						.size()]);
				// -1 leaves nothing pre-selected; which is the tapped index into personList, since
				// pl was built from it in the same order.
				AlertDialog menuAlterDialog = new AlertDialog.Builder(mContext)
						.setTitle("选择审批领导")
						.setSingleChoiceItems(pl, -1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										pId = personList.get(which).getpID();
										tv_ld.setText(personList.get(which)
												.getUserName());
										dialog.dismiss();
									}
								}).create();
				menuAlterDialog.show();
			}
			break;
		case R.id.tv_date:
			DATE_START.hideOrShow();
			break;
		}
	}

	DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {

		@Override
		public void onDateSet(Date date) {
			// Formats with mFormatter as yyyy-MM-dd HH:mm; this text is what saveData validates
			// and submit sends as use_time.
			tv_date.setText("" + mFormatter.format(date));
		}
	};

	@Override
	protected void onDestroy() {
		if (localSQLiteDatabase != null) {
			localSQLiteDatabase.close();
		}
		super.onDestroy();
	}

	// 提交数据提示框
	public void buildProgressDialog() {
		// One dialog is created lazily and reused across submits.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("申请中");
		// Not cancelable, so the user cannot dismiss it during the request; only
		// cancelProgressDialog closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		// Does nothing when no dialog was built or it is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
