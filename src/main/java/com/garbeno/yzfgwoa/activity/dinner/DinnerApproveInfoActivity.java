/*
 * Shows one meal request to an approver and sends back the decision. onCreate reads id and leaveId
 * from the intent and shows a spinner. getDate then fetches the request ("toMealExamine"), fills
 * the header fields and replaces the list of earlier approval steps. The approver chooses approve
 * (2) or reject (3), may pick a next person through PersonSelectActivity, and must enter an
 * opinion. submit posts these to "doMealExamine" under a blocking progress dialog and closes the
 * screen after a success dialog. A readable database opened in initView stays open until
 * onDestroy.
 */
package com.garbeno.yzfgwoa.activity.dinner;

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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.PersonSelectActivity;
import com.garbeno.yzfgwoa.adapter.leave.LeaveInfoApproveAdapter;
import com.garbeno.yzfgwoa.bean.DinnerInfo;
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

/**
 * 用餐审批详情
 */
public class DinnerApproveInfoActivity extends Activity {
    private Context mContext;
    private Button btn_chose,btn_submit;
    private TextView tv_name,tv_date,tv_dep,tv_leader,tv_reason,tv_num,tv_tip;
    private EditText et_content;
    private RadioGroup rg_state;
    private RadioButton rb_ag,rb_dg;
    private RelativeLayout rl_name;
    private ImageButton back_btn;
    /**
     * Decision code sent as examine_status: 2 unless the reject radio button is checked, which
     * sets 3.
     */
    private int status = 2;
    private CommonListView cListView;
    private LeaveInfoApproveAdapter mAdapter;
    private List<LeaveInfoApprove> mData = new ArrayList<>();
    private SQLiteDatabase localSQLiteDatabase;
    private DatabaseHelper localDatabaseHelper;
    /**
     * Set only by onActivityResult; it stays null if no person was picked.
     */
    private String pId;
    private int id,leaveId;
    private ProgressDialog progressDialog;
    private KProgressHUD hud;
    private DinnerInfo dinnerInfo;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_dinnerapprove_info);
        // Both extras come from the list screen; Bundle.getInt gives 0 for a missing key, and a
        // missing extras bundle throws here.
        id = getIntent().getExtras().getInt("id");
        leaveId = getIntent().getExtras().getInt("leaveId");
        mContext = this;
        // The spinner is created before initView on the same line, shown before getDate, and
        // dismissed in both of getDate's callbacks.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);        initView();
        hud.show();
        getDate();
    }

    private void initView() {
        tv_num = (TextView)findViewById(R.id.tv_num);
        tv_tip = (TextView)findViewById(R.id.tv_tip);
        tv_reason = (TextView)findViewById(R.id.tv_reason);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_dep = (TextView)findViewById(R.id.tv_dep);
        tv_date = (TextView)findViewById(R.id.tv_date);
        tv_leader = (TextView)findViewById(R.id.tv_leader);
        et_content = (EditText)findViewById(R.id.et_content);
        rl_name = (RelativeLayout)findViewById(R.id.rl_name);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cListView = (CommonListView)findViewById(R.id.cListView);
        mAdapter = new LeaveInfoApproveAdapter(mContext,mData);
        cListView.setAdapter(mAdapter);
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        // The database opened here is closed in onDestroy.
        localDatabaseHelper.queryGroupIDByDepID(localSQLiteDatabase,
                StaticParam.DEPT_ID);
        rl_name.setVisibility(View.VISIBLE);
        rg_state = (RadioGroup)findViewById(R.id.rg_state);
        rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                if (i == R.id.rb_ag){
                    status = 2;
                }
                if (i == R.id.rb_dg){
                    status = 3;
                }
            }
        });
        btn_chose = (Button)findViewById(R.id.btn_chose);
        btn_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 2 is matched in onActivityResult together with result code 4.
                startActivityForResult(new Intent(mContext,PersonSelectActivity.class),2);
            }
        });
        btn_submit = (Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only opinion is rejected. Otherwise the progress dialog
                // opens before the request, and every path of submit's callbacks closes it.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())){
                   Toast.makeText(mContext,"请填写审批意见",Toast.LENGTH_SHORT).show();
                }else {
                    buildProgressDialog();
                    submit();
                }
            }
        });
    }

    private void getDate() {
        JSONObject object = new JSONObject();
        try {
            // The key is sent with the spelling "userd".
            object.put("userd", StaticParam.USER_ID);
            object.put("id", id);
        } catch (Exception e) {
            return;
        }
        RetrofitUtil.init(object,"toMealExamine").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hud.dismiss();
                try {
                    // A null body, bad JSON or a missing key throws and ends in the generic error
                    // toast.
                    JSONObject resultJSON = new JSONObject(response.body().toString());
                    if(resultJSON.getInt("errorCode") == 0){
                        JSONObject json1 = new JSONObject();
                        json1 = resultJSON.getJSONObject("result").getJSONObject("examine");
                        dinnerInfo = new DinnerInfo();
                        dinnerInfo.setYc_reason(json1.getString("yc_reason"));
                        dinnerInfo.setL_person(json1.getInt("l_person"));
                        dinnerInfo.setL_depart(json1.getString("l_depart"));
                        dinnerInfo.setBz(json1.getString("bz"));
                        dinnerInfo.setUser_name(json1.getString("user_name"));
                        dinnerInfo.setUse_time(json1.getString("use_time"));
                        // The header is filled before the step list is parsed, so it stays shown
                        // even if that parse fails.
                        setBaseInfo();
                        // Gson maps each examineList entry onto LeaveInfoApprove by field name. An
                        // empty array leaves the current mData unchanged.
                        List<LeaveInfoApprove> mData1 = new Gson().fromJson(
                                resultJSON.getJSONObject("result").getJSONArray("examineList").toString(),
                                new TypeToken<List<LeaveInfoApprove>>() {
                                }.getType());
                        if (mData1.size() != 0) {
                            mData.clear();
                            mData.addAll(mData1);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.show(mContext, "错误");
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hud.dismiss();
                ToastUtil.show(mContext, "错误");
            }
        });
    }

    private void submit() {
        JSONObject json = new JSONObject();
        try {
            json.put("id",id);
            json.put("leave_id",leaveId);
            // org.json drops a key whose value is null, so without a picked person no userid is
            // sent.
            json.put("userid", pId);
            json.put("username", tv_leader.getText().toString().trim());
            json.put("examine_content", et_content.getText().toString().trim());
            json.put("examine_status", status);
        } catch (Exception e) {
            return;
        }
        RetrofitUtil.init(json,"doMealExamine").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject resultJSON = new JSONObject(response.body().toString());
                    // The dialog is closed before the result is checked, so it does not stay up on
                    // any outcome.
                    cancelProgressDialog();
                    if (resultJSON != null
                            && resultJSON.getInt("errorCode") == 0) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("处理成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Finishing returns to the list, whose onResume reloads it
                                        // when rows are shown.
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelProgressDialog();
                ToastUtil.show(mContext, "处理失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (localSQLiteDatabase != null) {
            localSQLiteDatabase.close();
        }
        super.onDestroy();
    }

    /**
     * l_person is turned into a String because setText(int) would treat the number as a resource
     * id.
     */
    private void setBaseInfo() {
        tv_num.setText(dinnerInfo.getL_person()+"");
        tv_reason.setText(dinnerInfo.getYc_reason());
        tv_name.setText(dinnerInfo.getUser_name());
        tv_dep.setText(dinnerInfo.getL_depart());
        tv_date.setText(dinnerInfo.getUse_time());
        tv_tip.setText(dinnerInfo.getBz());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the person picker (request 2) returning code 4 updates the chosen person; "Pid"
        // becomes pId and "name" is shown in tv_leader, which submit sends as username.
        if (requestCode == 2 && resultCode == 4){
            pId= data.getStringExtra("Pid");
            tv_leader.setText(data.getStringExtra("name"));
        }
    }


    /**
     * One dialog instance is reused across submissions; it cannot be cancelled, so the user waits
     * for the request to finish.
     */
    public void buildProgressDialog(){

        if(progressDialog==null){
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        progressDialog.setMessage("处理中");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The isShowing check lets each callback call this without tracking whether the dialog is up.
     */
    public void cancelProgressDialog(){
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
