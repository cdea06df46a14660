/*
 * Shows one meeting-room booking request and lets the user approve or reject it. onCreate reads a
 * JSON string from the "data" extra, parses it with Gson into mData, binds the views and copies
 * the booking fields into text views. The radio group keeps status up to date, and the submit
 * button checks the comment and shows a spinner. submit then posts mData's identifying fields
 * together with status and the comment to "agreeMeet", and every response or failure path
 * dismisses the spinner before showing the outcome.
 */
package com.garbeno.yzfgwoa.activity.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.utils.RetrofitUtil;
import com.garbeno.yzfgwoa.view.CommonListView;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 会议室适用详情
 *
 */
public class MeetingApproveInfoActivity extends Activity {
	private ImageButton back_btn;
	private TextView tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_10, tv_11, tv_13, tv_14,tv_leader;
	private RadioGroup rg_state;
	private EditText et_content;
	private RadioButton rb_ag, rb_dg;
	private Button btn_submit, btn_chose;
	private RelativeLayout rl_name;
	private CommonListView cListView;
	private Call call;
	/**
	 * Starts at 1, so a submit without any change in the radio group sends flag 1.
	 */
	private int status = 1;
	private ProgressDialog progressDialog;
	private com.garbeno.yzfgwoa.bean.MeetingApproveLeader.resultMeet mData;
	private Context mContext;
	private KProgressHUD hud;
	private DatabaseHelper localDatabaseHelper;
	private SQLiteDatabase localSQLiteDatabase;
	private String departname, endtime, flag, realname, reason, roomname, starttime, usedate;
	private int uid;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_meetingapprove_info);
		// 初始化各个组件
		try {
			// A missing extras bundle or unparsable JSON throws into the empty catch below, so the
			// screen stays open with mData null and possibly with views and listeners unbound.
			Bundle bundle = getIntent().getExtras();
			String data = bundle.getString("data");
			mData = new Gson().fromJson(data, com.garbeno.yzfgwoa.bean.MeetingApproveLeader.resultMeet.class);
			// mContext must be set before any click, because buildProgressDialog and the success
			// toast use it.
			mContext = this;
			initView();
			//设置基本数据
			setBaseInfo();
		} catch (Exception e) {
			
		}
	}

	/**
	 * 初始化各种界面组件
	 */
	private void initView() {
		tv_1 = (TextView)findViewById(R.id.tv_1);
		tv_2 = (TextView)findViewById(R.id.tv_2);
		tv_3 = (TextView)findViewById(R.id.tv_3);
		tv_4 = (TextView)findViewById(R.id.tv_4);
		tv_5 = (TextView)findViewById(R.id.tv_5);
		tv_6 = (TextView)findViewById(R.id.tv_6);
		tv_7 = (TextView)findViewById(R.id.tv_7);
		tv_leader = (TextView)findViewById(R.id.tv_leader);
		et_content = (EditText)findViewById(R.id.et_content);
		rl_name = (RelativeLayout)findViewById(R.id.rl_name);
		tv_10 = (TextView)findViewById(R.id.tv_10);
		tv_11 = (TextView)findViewById(R.id.tv_11);
		tv_13 = (TextView)findViewById(R.id.tv_13);
		tv_14 = (TextView)findViewById(R.id.tv_14);
		back_btn = (ImageButton)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rg_state = (RadioGroup)findViewById(R.id.rg_state);
		rg_state.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				// Two independent checks: rb_ag gives 1 and rb_dg gives 2, and any other id leaves
				// status as it was.
				if(checkedId == R.id.rb_ag){
					status = 1;
				}
				if(checkedId == R.id.rb_dg){
					status = 2;
				}
			}
		});
		btn_chose = (Button)findViewById(R.id.btn_chose);
		btn_chose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A comment is required only when status is 2; with status 1 an empty text is
				// allowed and is sent as an empty "unreason".
				if(TextUtils.isEmpty(et_content.getText().toString().trim()) && status==2){
					new AlertDialog.Builder(MeetingApproveInfoActivity.this).setMessage("请填写审批意见!").show();
					return;
				}
				// The non-cancelable spinner is shown before the asynchronous call, and the
				// callbacks in submit dismiss it.
				buildProgressDialog();
				submit();
			}
		});
	}

	/**
	 * 提交意见
	 */
	private void submit() {
		//提交意见
		JSONObject jsonObject = new JSONObject();
		try {
			// The server gets back the booking's own uid, room id, date and times from mData; only
			// "flag" and "unreason" come from the user.
			jsonObject.put("uid", mData.getUid());
			jsonObject.put("flag", status);
			jsonObject.put("unreason", et_content.getText().toString().trim());
			jsonObject.put("timeStart", mData.getStarttime());
			jsonObject.put("timeEnd", mData.getEndtime());
			jsonObject.put("meetRoom", mData.getRoomid());
			jsonObject.put("useDate", mData.getUsedate());
		} catch (Exception e) {
			return;
		}
		call = RetrofitUtil.init(jsonObject,"agreeMeet");
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					// A null or non-JSON body, or a missing "errorCode", throws into the catch
					// below, which shows the generic retry message.
					JSONObject jsonObject = new JSONObject(response.body());
					cancelProgressDialog();
					// errorCode "0" shows a toast and closes the screen, "1" reports that the room
					// is already taken in that time slot, and any other value asks the user to
					// retry.
					if("0".equals(jsonObject.getString("errorCode"))){
						Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT).show();
						finish();
					}else if("1".equals(jsonObject.getString("errorCode"))){
						new AlertDialog.Builder(MeetingApproveInfoActivity.this).setMessage("该时间段,会议室已被使用,请重新选择!").show();
					}else{
						new AlertDialog.Builder(MeetingApproveInfoActivity.this).setMessage("提交失败,请重试！").show();
					}
				} catch (Exception e) {
					cancelProgressDialog();
					new AlertDialog.Builder(MeetingApproveInfoActivity.this).setMessage("提交失败,请重试！").show();
				}

			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				cancelProgressDialog();
				new AlertDialog.Builder(MeetingApproveInfoActivity.this).setMessage("提交失败,请重试！").show();
			}
		});

	}

	/**
	 * 设置基本信息
	 */
	private void setBaseInfo() {
		// Must run after initView, because it writes to the text views that initView looks up.
		tv_1.setText(mData.getRoomname());
		tv_2.setText(mData.getRealname());
		tv_3.setText(mData.getDepartname());
		tv_4.setText(mData.getReason());
		tv_5.setText(mData.getUsedate());
		tv_6.setText(mData.getStarttime());
		tv_7.setText(mData.getEndtime());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void buildProgressDialog() {
		// The dialog is created once and reused for later submits; the message and the
		// non-cancelable setting are applied again on each call.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("处理中");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 取消ProgressDialog
	 */
	public void cancelProgressDialog() {
		// Does nothing when the dialog was never built or is already hidden, so every callback
		// path can call it.
		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}
}
