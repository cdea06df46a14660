package com.garbeno.yzfgwoa.activity.car;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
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

/**
 * 用车申请界面
 */
public class SaveCarLeaderActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private ImageButton ib_back;
	private TextView tv_date, tv_save, tv_ld;
	private LinearLayout ll_leader;
	private EditText et_sy, et_jsy, et_dd, et_bz;
	private String str_sy = "", str_jsy = "", str_dd = "", str_bz = "", str_date = "";
	private ProgressDialog progressDialog;
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private DateTimeDialog DATE_;
	private DatabaseHelper localDatabaseHelper;
	private SQLiteDatabase localSQLiteDatabase;
	private JSONObject jsonResult;
	private String pId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// is already built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐去标题栏
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_savecar);
		mContext = this;
		initView();
	}

	@Override
	protected void onDestroy() {
		if (localSQLiteDatabase != null) {
			localSQLiteDatabase.close();
		}
		super.onDestroy();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.back_btn);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_sy = (EditText) findViewById(R.id.et_sy);
		et_jsy = (EditText) findViewById(R.id.et_jsy);
		et_dd = (EditText) findViewById(R.id.et_dd);
		et_bz = (EditText) findViewById(R.id.et_bz);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_ld = (TextView) findViewById(R.id.tv_ld);
		ll_leader = (LinearLayout) findViewById(R.id.ll_leader);
		ll_leader.setVisibility(pickLeader() ? View.VISIBLE : View.GONE);

		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		tv_ld.setOnClickListener(this);
		// startListener is a field initializer, so it already exists when onCreate calls initView.
		DATE_ = new DateTimeDialog(mContext, null, startListener);
		localDatabaseHelper = new DatabaseHelper(getApplicationContext());
		localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
	}

	/**
	 * Checks run in order and stop at the first failure, with one toast each. Passengers and route
	 * may be empty.
	 */
	private void saveData() {
		str_sy = et_sy.getText().toString().trim();
		str_jsy = et_jsy.getText().toString().trim();
		str_dd = et_dd.getText().toString().trim();
		str_bz = et_bz.getText().toString().trim();
		str_date = tv_date.getText().toString().trim();
		if (str_sy.equals("")) {
			Toast.makeText(this, "请输入用车事由", Toast.LENGTH_SHORT).show();
			return;
		}
		if (str_dd.equals("")) {
			Toast.makeText(this, "请输入到达地点", Toast.LENGTH_SHORT).show();
			return;
		}
		// The date view may still show its prompt text, so that exact string counts as no date. If
		// the layout's prompt changes, this must change too.
		if ("".equals(str_date) || "请点击选择用车时间".equals(str_date)){
			Toast toast = Toast.makeText(this, "请选择离开时间", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		// Submission is blocked until pId holds a leader id, where the form picks one.
		if (pickLeader() && pId.equals("")){
			Toast.makeText(this, "请选择审批领导", Toast.LENGTH_SHORT).show();
			return;
		}

		submit();//提交

	}

	/**
	 * Sends the request off the main thread, then posts what=1 so the result is handled on the
	 * main thread.
	 */
	public void submit() {

		buildProgressDialog();
		new Thread(){
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", StaticParam.USER_ID);
					jsonObject.put("depid", StaticParam.DEPT_ID);
					jsonObject.put("usereason", str_sy);
					jsonObject.put("usedate", str_date);
					jsonObject.put("passenger", str_jsy);
					jsonObject.put("address", str_dd);
					jsonObject.put("useroute", str_bz);
					jsonObject.put("ldid",pId);
					jsonResult = HttpComm.getData("addCar", jsonObject);
					Message message=new Message();
					message.what=1;
					handler.sendMessage(message);
				} catch (Exception e) {
					jsonResult = null;
					handler.sendEmptyMessage(1);
					e.printStackTrace();

				}
			};
		}.start();
	}

	/**
	 * A Handler built with no looper binds to the thread that creates it. This field is set up
	 * with the Activity, so dialogs here run on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Branches are tested in order: 0 is success and closes the screen on confirm, 1222
			// has its own message, and any other code shows a generic alert. If errorCode is
			// missing, getInt throws, and the catch only dismisses the progress dialog.
			if (msg.what == 1) {
				try {
					String errorString;
					if(jsonResult != null && jsonResult.getInt("errorCode") == 0){
						cancelProgressDialog();
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage("申请成功").setPositiveButton("确定",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();;
					}else if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 1222) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage("当前部门没有部门领导，申请失败").setPositiveButton("确定",null).show();
					} else {
						cancelProgressDialog();
						errorString = "申请失败";
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage(errorString).setPositiveButton("确定",null).show();
					}
				} catch (JSONException e) {
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.tv_date:
			DATE_.hideOrShow();
			break;
		case R.id.tv_save:
			saveData();
			break;
		case R.id.tv_ld:
			final List<PersonDao> personList = localDatabaseHelper.queryPersonName(localSQLiteDatabase, StaticParam.JLD_DEPTID);
			if (personList.size() == 0) {
				Toast.makeText(mContext, "暂无人员选择", Toast.LENGTH_SHORT).show();
				return;
			}
			List<String> names = new ArrayList<String>();
			for (PersonDao person : personList) {
				names.add(person.getUserName());
			}
			new AlertDialog.Builder(mContext).setTitle("选择审批领导").setSingleChoiceItems(names.toArray(new String[names.size()]), -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pId = personList.get(which).getpID();
							tv_ld.setText(personList.get(which).getUserName());
							dialog.dismiss();
						}
					}).show();
			break;
		}
	}

	/** The leader form picks the approving leader; the plain form leaves it to the server (the department's head). */
	protected boolean pickLeader() {
		return true;
	}

	DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {
		@Override
		public void onDateSet(Date date) {
			// The pattern "yyyy-MM-dd HH:mm" keeps minutes and drops seconds. This text is what
			// saveData later sends as usedate.
			tv_date.setText("" + mFormatter.format(date));
		}
	};

	/**
	 * One dialog is reused across submissions. Making it non-cancelable stops the back key from
	 * dismissing it mid-request.
	 */
	public void buildProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("申请中");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		// The isShowing check lets this be called more than once.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
