/*
 * Collects a trip request: on creation a background thread fetches the list of types, and the
 * main-thread handler fills leaveTypeList from the reply before initView builds the form. The user
 * enters a reason, picks leave and return times with two DateTimeDialog pickers and chooses a type
 * from the spinner; saveData checks the fields and submit posts them from another thread. Both
 * threads store the reply in the shared jsonResult field and then post a message whose what value,
 * 2 for the type list and 1 for the submission, tells the handler how to read it. Click listeners
 * are attached only in initView, so nothing can be submitted until the type list has loaded.
 */
package com.garbeno.yzfgwoa.activity.CC;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.LeaveType;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.DateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存并提交出差申请
 * 
 * */
public class SaveCCActivity extends Activity implements View.OnClickListener {
	private Context mContext;

	private EditText et_sy;
	private TextView tv_save, tv_lk, tv_fh;
	private ImageButton ib_back;

	/**
	 * Trimmed copies of the form fields, filled by saveData and then read by the submit thread.
	 */
	private String str_sy = "";
	private String str_lk = "";
	private String str_fh = "";

	/**
	 * Written by whichever worker thread finished last and read by the handler right after that
	 * thread's message.
	 */
	private JSONObject jsonResult;

	private DateTimeDialog DATE_START;
	private DateTimeDialog DATE_END;
	/**
	 * Both pickers format through this pattern, and the resulting strings are sent unchanged as
	 * start_time and end_time.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private Spinner spinner;
	private ArrayAdapter<String> arr_adapter;

	/**
	 * Sent as l_type; it keeps this default until a spinner selection replaces it with that
	 * entry's type_value.
	 */
	private String leave_type = "1";
	private List<LeaveType> leaveTypeList = new ArrayList<LeaveType>();

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_savecc);
		mContext = this;
		// Only the fetch starts here; initView waits for the handler's message 2, because the
		// spinner needs the loaded types.
		getType();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.back_btn);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_sy = (EditText) findViewById(R.id.et_sy);
		tv_lk = (TextView) findViewById(R.id.tv_lk);
		tv_fh = (TextView) findViewById(R.id.tv_fh);
		ll_leader = (LinearLayout) findViewById(R.id.ll_leader);
		// The leader row and its divider stay hidden, and submit sends ldid as an empty string.
		ll_leader.setVisibility(View.GONE);
		v_leader = findViewById(R.id.v_leader);
		v_leader.setVisibility(View.GONE);
		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_lk.setOnClickListener(this);
		tv_fh.setOnClickListener(this);

		spinner = (Spinner) findViewById(R.id.spinner);
		List<String> list = new ArrayList<String>();
		// Names are added in list order, so spinner position i matches leaveTypeList index i,
		// which onItemSelected depends on.
		for (int i = 0; i < leaveTypeList.size(); i++) {
			list.add(leaveTypeList.get(i).getType_name());
		}
		String[] str = new String[leaveTypeList.size()];
		list.toArray(str);
		// 为 spin 定义适配器 Adapter
		arr_adapter = new ArrayAdapter<String>(SaveCCActivity.this, android.R.layout.simple_spinner_item, str);
		// 定义下拉列表的样式
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arr_adapter);
		// 给 spin 添加选项选中监听器
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				leave_type = leaveTypeList.get(position).getType_value();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			};
		});

		// The start and end listeners write formatted text into tv_lk and tv_fh, which saveData
		// later reads back.
		DATE_START = new DateTimeDialog(mContext, null, startListener);
		DATE_END = new DateTimeDialog(mContext, null, endListener);
	}

	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					// getInt throws JSONException when errorCode is missing or not a number, and
					// the catch below handles it.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage("申请成功")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The screen closes only after the user confirms the
										// success message.
										finish();
									}
								}).show();
					} else if (jsonResult != null && jsonResult.getInt("errorCode") == 1222) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage("当前部门没有部门领导，申请失败")
								.setPositiveButton("确定", null).show();
						return;
					} else {
						cancelProgressDialog();
						String str = "申请失败";
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage(str).setPositiveButton("确定", null)
								.show();
						return;
					}
				} catch (JSONException e) {
					// A malformed reply only closes the progress dialog and shows no message.
					cancelProgressDialog();
					e.printStackTrace();
				}
			}

			// The type list is dropped once the screen has been left, so no dialog shows then.
			if (msg.what == 2 && !isFinishing()) {
				try {
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						JSONArray jArray = jsonResult.getJSONArray("result");
						// Each entry needs type_name, type_value and an integer id, or the whole
						// list fails through the catch below.
						for (int j = 0; j < jArray.length(); j++) {
							JSONObject data = (JSONObject) jArray.get(j);
							LeaveType leaveType = new LeaveType();
							leaveType.setType_name(data.getString("type_name"));
							leaveType.setType_value(data.getString("type_value"));
							leaveType.setId(data.getInt("id"));
							leaveTypeList.add(leaveType);
						}
						// The form is built only on a successful reply; on failure the user sees a
						// retry message, but no fetch is repeated here.
						initView();
					} else {
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage("获取请假类型失败，请重试")
								.setPositiveButton("确定", null).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new AlertDialog.Builder(mContext).setTitle("提示").setMessage("获取出差类型失败，请重试")
							.setPositiveButton("确定", null).show();
					return;
				}
			}
		};
	};
	private LinearLayout ll_leader;

	private View v_leader;

	/**
	 * 保存数据
	 */
	private void saveData() {
		str_sy = et_sy.getText().toString().trim();
		str_lk = tv_lk.getText().toString().trim();
		str_fh = tv_fh.getText().toString().trim();

		// Checks stop at the first problem in order (reason, leave time, return time), and a toast
		// names it.
		if (str_sy.equals("")) {
			Toast.makeText(SaveCCActivity.this, "请输入外出事由", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The prompt strings count as empty, because the time views show them until a picker
			// writes a real time.
			if ("".equals(str_lk) || "请点击选择离开时间".equals(str_lk)) {
				Toast.makeText(SaveCCActivity.this, "请选择离开时间", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if ("".equals(str_fh) || "请选择返回时间".equals(str_fh)) {
					Toast.makeText(SaveCCActivity.this, "请选择返回时间", Toast.LENGTH_SHORT).show();
					return;
				} else {
					submit();
				}
			}
		}
	}

	/**
	 * 
	 * 提交请假数据
	 * 
	 */
	public void submit() {
		// The dialog is shown before the thread starts and is dismissed by the handler on every
		// message-1 path.
		buildProgressDialog();
		new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("userid", StaticParam.USER_ID);
					json.put("depid", StaticParam.DEPT_ID);
					json.put("title", str_sy);
					json.put("start_time", str_lk);
					json.put("end_time", str_fh);
					json.put("l_type", leave_type);
					json.put("ldid", "");
					// The same type value "2" is sent by getType.
					json.put("type", "2");
					jsonResult = HttpComm.getData("addLeave", json);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// Clearing the result sends the handler to its generic failure branch instead
					// of reading a stale reply.
					jsonResult = null;
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 获取出差类型列表，刚进入界面就刷新
	 */
	public void getType() {
		new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("type", "2");
					jsonResult = HttpComm.getData("getLeaveTypeList", json);
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// A null result makes the handler show its retry dialog.
					jsonResult = null;
					handler.sendEmptyMessage(2);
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
		case R.id.tv_lk:
			DATE_START.hideOrShow();
			break;
		case R.id.tv_fh:
			DATE_END.hideOrShow();
			break;
		}
	}

	DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {

		@Override
		public void onDateSet(Date date) {
			// Each confirmed pick replaces the shown text.
			tv_lk.setText("" + mFormatter.format(date));
		}
	};

	DateTimeDialog.MyOnDateSetListener endListener = new DateTimeDialog.MyOnDateSetListener() {

		@Override
		public void onDateSet(Date date) {
			tv_fh.setText("" + mFormatter.format(date));
		}
	};

	public void buildProgressDialog() {
		// The dialog is created once and reused, so repeated submissions reset only its message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("申请中");
		// The dialog cannot be cancelled, so the user cannot act again while a request is running.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		// Checking isShowing lets every handler branch call this safely, even when no dialog is
		// shown.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
