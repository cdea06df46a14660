/*
 * Shows one leave request awaiting the user's decision and sends the decision back. onCreate reads
 * the examine id and leave id from the launching intent, then getDate requests "toLeaveExamine";
 * the reply fills the header text views and the examine list. The user picks status 2 or 3 with
 * the radio group, may choose a person through PersonSelectActivity, and must write an opinion
 * before submit posts everything with "doLeaveExamine". A success dialog closes the screen once it
 * is confirmed.
 */
package com.garbeno.yzfgwoa.activity.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.kaopiz.kprogresshud.KProgressHUD.Style;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.PersonSelectActivity;
import com.garbeno.yzfgwoa.adapter.leave.LeaveInfoApproveAdapter;
import com.garbeno.yzfgwoa.bean.LeaveInfo;
import com.garbeno.yzfgwoa.bean.LeaveInfoApprove;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.utils.RetrofitUtil;
import com.garbeno.yzfgwoa.utils.ToastUtil;
import com.garbeno.yzfgwoa.view.CommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveApproveInfoActivity extends Activity {

	private RadioGroup rg_state;
	private RadioButton rb_ag, rb_dg;
	private ProgressDialog progressDialog;
	private KProgressHUD hud;
	private Context mContext;
	/**
	 * status starts at 2, so submitting without touching the radio group sends the rb_ag code.
	 */
	private int id, leaveId, status = 2;
	private TextView tv_name, tv_reason, tv_start, tv_end, tv_content, tv_type,
			tv_leader;
	private EditText et_content;
	private List<LeaveInfoApprove> mData = new ArrayList<>();
	private LeaveInfoApproveAdapter mAdapter;
	private RelativeLayout rl_name;
	private ImageButton back_btn;
	private Button btn_chose, btn_submit;
	/**
	 * Set only by a result from PersonSelectActivity and null until then.
	 */
	private String pId;
	private LeaveInfo leaveInfo;
	private CommonListView cListView;
	// 数据库，按部门查询
	private SQLiteDatabase localSQLiteDatabase;
	private DatabaseHelper localDatabaseHelper;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_leaveapprove_info);
		// The launching intent must carry extras. A missing int key reads as 0 from the Bundle.
		id = getIntent().getExtras().getInt("id");
		leaveId = getIntent().getExtras().getInt("leaveId");
		mContext = this;
		// The spinner is shown before the request starts and dismissed at the top of both getDate
		// callbacks.
		hud = KProgressHUD.create(this).setStyle(Style.SPIN_INDETERMINATE);
		initView();
		hud.show();
		getDate();
	}

	@Override
	protected void onDestroy() {
		// Closes the readable database opened in initView.
		if (localSQLiteDatabase != null) {
			localSQLiteDatabase.close();
		}
		if (localDatabaseHelper != null) {
			localDatabaseHelper.close();
		}
		super.onDestroy();
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_leader = (TextView) findViewById(R.id.tv_leader);
		et_content = (EditText) findViewById(R.id.et_content);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		cListView = (CommonListView) findViewById(R.id.cListView);
		mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
		cListView.setAdapter(mAdapter);
		// The database is opened once here and kept open until onDestroy.
		localDatabaseHelper = new DatabaseHelper(
				this.getApplicationContext());
		localSQLiteDatabase = localDatabaseHelper
				.getReadableDatabase();
		localDatabaseHelper.queryGroupIDByDepID(localSQLiteDatabase,
				StaticParam.DEPT_ID);

		rl_name.setVisibility(View.VISIBLE);
		rg_state = (RadioGroup) findViewById(R.id.rg_state);
		rg_state.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				// Codes 2 and 3 are the same status values the list screen filters on for passed
				// and rejected requests.
				if (checkedId == R.id.rb_ag) {
					status = 2;
				}
				if (checkedId == R.id.rb_dg) {
					status = 3;
				}
			}

		});
		btn_chose = (Button) findViewById(R.id.btn_chose);
		btn_chose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Request code 2 pairs with the check in onActivityResult.
				startActivityForResult(new Intent(mContext, PersonSelectActivity.class), 2);
			}
		});
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
					Toast.makeText(mContext, "请填写审批意见", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The dialog is shown before the request and closed on each path of submit's
					// callback.
					buildProgressDialog();
					submit();
				}
			}
		});

	}

	private void getDate() {
		JSONObject js = new JSONObject();
		try {
			js.put("userd", StaticParam.USER_ID);
			js.put("id", id);
		} catch (Exception e) {
			return;
		}
		RetrofitUtil.init(js, "toLeaveExamine").enqueue(new Callback<String>() {
			public void onFailure(Call<String> arg0, Throwable arg1) {
				hud.dismiss();
				ToastUtil.show(mContext, "错误");
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				hud.dismiss();
				try {
					// A null or non-JSON body throws and is reported by the catch.
					JSONObject jb = new JSONObject(response.body());
					if (jb.getInt("errorCode") == 0) {
						JSONObject result = new JSONObject();
						result = jb.getJSONObject("result")
								.getJSONObject("examine");
						leaveInfo = new LeaveInfo();
						leaveInfo.setName(result.getString("user_name"));
						leaveInfo.setContent(result.getString("title"));
						leaveInfo.setEndTiem(result.getString("end_time"));
						leaveInfo.setStartTime(result.getString("start_time"));
						leaveInfo.setType(result.getString("l_type_name"));
						setBaseInfo();
						List<LeaveInfoApprove> DList = new Gson().fromJson(jb
								.getJSONObject("result")
								.getJSONArray("examineList").toString(),
								new TypeToken<List<LeaveInfoApprove>>() {
								}.getType());
						// An empty examineList leaves mData and the list unchanged.
						if (DList.size() == 0) {
							return;
						}
						mData.clear();
						mData.addAll(DList);
						mAdapter.notifyDataSetChanged();

					}
				} catch (Exception e) {
					ToastUtil.show(mContext, "错误");
				}
			}
		});
	}

	private void submit() {
		JSONObject js = new JSONObject();
		try {
			js.put("id", id);
			js.put("leave_id", leaveId);
			// If no person was chosen, pId is null and put removes the userid key instead of
			// sending a null.
			js.put("userid", pId);
			js.put("username", tv_leader.getText().toString().trim());
			js.put("examine_content", et_content.getText().toString().trim());
			js.put("examine_status", status);
		} catch (Exception e) {
			return;
		}
		RetrofitUtil.init(js, "doLeaveExamine").enqueue(new Callback<String>() {
			public void onFailure(Call<String> arg0, Throwable arg1) {
				cancelProgressDialog();
				ToastUtil.show(mContext, "处理失败");
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(response.body());
					// The dialog closes before any outcome is shown, and the catch closes it on
					// the failure path.
					cancelProgressDialog();
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						// Only the dialog's button ends the activity, so the success message stays
						// until the user confirms it.
						new AlertDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage("处理成功")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
					} else {
						ToastUtil.show(mContext, "处理失败");
					}
				} catch (Exception e) {
					cancelProgressDialog();
					ToastUtil.show(mContext, "处理失败");
				}
			}
		});
	}

	private void setBaseInfo() {
		tv_name.setText(leaveInfo.getName());
		tv_reason.setText(leaveInfo.getContent());
		tv_start.setText(leaveInfo.getStartTime());
		tv_type.setText(leaveInfo.getType());
		tv_end.setText(leaveInfo.getEndTiem());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4 from the selector is accepted. Any other result, including backing
		// out, leaves pId and tv_leader unchanged.
		if (requestCode == 2 && resultCode == 4) {
			pId = data.getStringExtra("Pid");
			tv_leader.setText(data.getStringExtra("name"));
		}
	}

	public void buildProgressDialog() {
		// One dialog is created lazily and reused on later submits. It is made non-cancelable so
		// it stays up while the request is pending.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("处理中");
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
