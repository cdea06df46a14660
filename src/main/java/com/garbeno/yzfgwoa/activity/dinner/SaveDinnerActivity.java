/*
 * A form for submitting a meal request. The user types the reason, head count, unit and remark,
 * and picks a time through DateTimeDialog. saveData checks the fields in order and calls submit
 * only when all required ones are filled. submit shows a progress dialog that cannot be cancelled
 * and posts the form to "addMeal" on a background thread. The reply is stored in jsonResult, and
 * handler reads it on the main thread: errorCode 0 shows a success dialog whose button closes the
 * screen, 1222 reports that the department has no leader, and anything else shows a generic
 * failure.
 */
package com.garbeno.yzfgwoa.activity.dinner;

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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.DateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveDinnerActivity extends Activity implements View.OnClickListener{

	private ImageButton ib_back;
	private TextView tv_save,tv_date;
	private EditText et_sy,et_rs,et_bz,et_dw;
	private LinearLayout ll_leader;
	private View v_leader;
	private Spinner spinner; 
	private ArrayAdapter<String> arr_adapter; 
	private Context mContext;
	/**
	 * Filled by saveData on the main thread and read by the submit thread when it builds the
	 * request.
	 */
	private String str_sy="",str_rs="",str_bz="",str_dw="",str_date="",leave_type="1";

	private ProgressDialog progressDialog;
	private DateTimeDialog DATE_START; 
	/**
	 * Produces text such as a date followed by "14:05"; saveData sends it as use_time.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗口标题
		ExitApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_savedinner);
		mContext=this;
		initView();
	}

	private void initView(){
		ib_back = (ImageButton)findViewById(R.id.back_btn);
		tv_save = (TextView)findViewById(R.id.tv_save);
		et_sy = (EditText)findViewById(R.id.et_sy);
		et_rs = (EditText)findViewById(R.id.et_rs);
		et_bz = (EditText)findViewById(R.id.et_bz);
		et_dw = (EditText)findViewById(R.id.et_dw);
		tv_date = (TextView)findViewById(R.id.tv_date);
		ll_leader = (LinearLayout)findViewById(R.id.ll_leader);
		// The leader row stays hidden on this form, and submit sends "ldid" as an empty string.
		ll_leader.setVisibility(View.GONE);
		v_leader = findViewById(R.id.v_leader);
		v_leader.setVisibility(View.GONE);
		
		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		// Created once and toggled by tv_date taps; startListener is a field initializer, so it is
		// set before onCreate runs.
		DATE_START = new DateTimeDialog(mContext, null, startListener); 
	}

	private void saveData(){
		 
		str_sy = et_sy.getText().toString().trim();
		str_date = tv_date.getText().toString().trim();		
		str_rs = et_rs.getText().toString().trim();
		str_dw = et_dw.getText().toString().trim();
		str_bz = et_bz.getText().toString().trim();

		// Checked in order, and the first missing value shows a toast with nothing sent. The date
		// and count are also compared with hint-like placeholder strings, which count as empty.
		if(str_sy.equals("")){
			Toast.makeText(this, "请输入用餐事由", Toast.LENGTH_SHORT).show();
		}else if("".equals(str_date) || "请点击选择用餐时间".equals(str_date)){
			Toast.makeText(this, "请选择用餐时间", Toast.LENGTH_SHORT).show();
		}else if("".equals(str_rs) || "请输入用餐人数".equals(str_rs)){
			Toast.makeText(this, "请输入用餐人数", Toast.LENGTH_SHORT).show();
		}else if("".equals(str_dw) || "请输入用餐单位".equals(str_dw)){
			Toast.makeText(this, "请输入用餐单位", Toast.LENGTH_SHORT).show();
		}else{
			submit();
		}
	}



	public void submit(){
		buildProgressDialog();
		new Thread(){		
			public void run() {
				try {					
					JSONObject jsonReq=new JSONObject();	
					jsonReq.put("userid", StaticParam.USER_ID);
					jsonReq.put("depid", StaticParam.DEPT_ID);
					jsonReq.put("yc_reason", str_sy);
					jsonReq.put("l_depart", str_dw);
					// The head count is sent as the raw trimmed text, not parsed to a number.
					jsonReq.put("l_person", str_rs);
					jsonReq.put("bz", str_bz);
					jsonReq.put("use_time", str_date);								
					jsonReq.put("ldid", "");
				 
					// The reply goes through the jsonResult field rather than the message; handler
					// reads it once message 1 arrives.
					jsonResult= HttpComm.getData("addMeal",jsonReq);        	 
					Message msg=new Message();
					msg.what=1;
					handler.sendMessage(msg);

				} catch (Exception e) {
					// On any exception, jsonResult is cleared and message 1 is still sent, so the
					// handler falls into the generic failure branch and closes the progress
					// dialog.
					jsonResult = null;
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}				
		}.start();
	}

	private JSONObject jsonResult;
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			if(msg.what==1){		
				try {
					// getInt throws JSONException when errorCode is absent; that catch only closes
					// the progress dialog, with no message shown.
					if(jsonResult!=null && jsonResult.getInt("errorCode")==0){			
						cancelProgressDialog();		
						 
						new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("申请成功")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {	
										finish();
									}	
								}).show();
					}else if(jsonResult!=null && jsonResult.getInt("errorCode")==1222){	
						cancelProgressDialog();
						new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("当前部门没有部门领导，申请失败")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {	
										 
									}	
								}).show();
					}else{
						cancelProgressDialog();	
						String errorMsg = "申请失败";
						new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage(errorMsg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {	
										 
									}	
								}).show();
					}					
				} catch (JSONException e) {
					cancelProgressDialog();
					e.printStackTrace();					
				}

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.tv_save:
			saveData();
			break;
		case R.id.tv_date:
			DATE_START.hideOrShow();
			break;
		}
	}



	public void buildProgressDialog(){
		// One dialog is reused across submissions; only its message and flags are reapplied each
		// time.
		if(progressDialog==null){
			progressDialog=new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("申请中");
		// It cannot be dismissed by the user, so it closes only through cancelProgressDialog in
		// the handler.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancelProgressDialog(){
		// Guards against a dialog that was never built or is already closed.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	DateTimeDialog.MyOnDateSetListener startListener=new DateTimeDialog.MyOnDateSetListener(){

		@Override
		public void onDateSet(Date date) {
			// saveData reads this text back from tv_date as str_date.
			tv_date.setText(""+mFormatter.format(date));		
		}
	};
}
