/*
 * Shows one supplies request for approval and sends the approver's decision back to the server.
 * onCreate reads two int extras, id and leaveId, builds the views and starts getDate. getDate
 * fetches the request by leaveId, fills the five detail fields and refills the list of earlier
 * review steps. The approver picks agree or disagree (status 2 or 3) and writes a review comment,
 * and may also pick a person through PersonSelectActivity, whose reply sets pId and tv_leader.
 * submit then posts id, leaveId, that person, status and the comment. The HUD covers the initial
 * load and a progress dialog covers the submit call, and each callback branch dismisses the one it
 * belongs to.
 */
package com.garbeno.yzfgwoa.activity.Supplies;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.PersonSelectActivity;
import com.garbeno.yzfgwoa.adapter.leave.LeaveInfoApproveAdapter;
import com.garbeno.yzfgwoa.bean.LeaveInfoApprove;
import com.garbeno.yzfgwoa.bean.SuppliesInfo;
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

public class SuppliesApproveInfoActivity extends Activity {
    /**
     * Key of the supplies request itself: getDate sends it as "id" and submit sends it as
     * "leave_id".
     */
    private int leaveId;
    /**
     * Read from the launching Intent together with leaveId, but sent only by submit, under the key
     * "id".
     */
    private int id;
    private Context mContext;
    private ImageButton back_btn;
    private EditText et_content;
    private Button btn_submit, btn_chose;
    private RelativeLayout rl_name;
    private TextView tv_leader;
    private TextView tv_mc, tv_sl, tv_jz, tv_rq, tv_sqr;

    private CommonListView cListView;
    private KProgressHUD hud;
    private RadioGroup rg_state;
    private RadioButton rb_ag, rb_dg;
    /**
     * Review decision sent as examine_status: 2 when rb_ag is checked, 3 when rb_dg is checked. It
     * starts at 2, so a submit without touching the radio group sends 2.
     */
    private int status = 2;
    private DatabaseHelper localDatabaseHelper;
    private SQLiteDatabase localSQLiteDatabase;
    private LeaveInfoApproveAdapter mAdapter;
    /**
     * mAdapter is constructed with this list, and getDate refills it in place and then calls
     * notifyDataSetChanged.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();
    /**
     * Id of the person chosen in PersonSelectActivity; it stays null until onActivityResult
     * accepts a reply.
     */
    private String pId;
    private ProgressDialog progressDialog;
    private SuppliesInfo suppliesInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_approve_suppliesinfo);
        // The launching Intent must carry extras; Bundle.getInt returns 0 for a key that is
        // missing.
        id = this.getIntent().getExtras().getInt("id");
        leaveId = this.getIntent().getExtras().getInt("leaveId");
        mContext = this;
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        initView();
        // The HUD is shown before getDate so it covers the whole request; both getDate callbacks
        // dismiss it.
        hud.show();
        getDate();
    }


    private void initView() {
        tv_mc = (TextView) findViewById(R.id.tv_mc);
        tv_sl = (TextView) findViewById(R.id.tv_sl);
        tv_jz = (TextView) findViewById(R.id.tv_jz);
        tv_rq = (TextView) findViewById(R.id.tv_rq);
        tv_sqr = (TextView) findViewById(R.id.tv_sqr);
        et_content = (EditText) findViewById(R.id.et_content);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        tv_leader = (TextView) findViewById(R.id.tv_leader);
        cListView = (CommonListView) findViewById(R.id.cListView);
        mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
        cListView.setAdapter(mAdapter);
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        // Uses a readable database for a single group lookup by StaticParam.DEPT_ID and closes the
        // helper straight afterwards.
        localDatabaseHelper.queryGroupIDByDepID(
                localSQLiteDatabase, StaticParam.DEPT_ID);
        localDatabaseHelper.close();
        rl_name.setVisibility(View.VISIBLE);
        rg_state = (RadioGroup) findViewById(R.id.rg_state);
        rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Only these two ids change status; any other checked id leaves the last value in
                // place.
                if (i == R.id.rb_ag) {
                    status = 2;
                }
                if (i == R.id.rb_dg) {
                    status = 3;
                }
            }
        });
        btn_chose = (Button) findViewById(R.id.btn_chose);
        btn_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(mContext,
                        PersonSelectActivity.class);
                // Request code 2 is the one onActivityResult matches when the selector returns.
                startActivityForResult(in, 2);
            }
        });

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission is blocked until a non-blank review comment is entered. Otherwise the
                // progress dialog is shown first, so it is already up when the call starts.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    ToastUtil.show(mContext, "请填写审核意见！");
                } else {
                    buildProgressDialog();
                    submit();
                }
            }
        });
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * -----------------------首次获取要审批的物资申请的基本信息：-----------------------
     */
    private void getDate() {
        JSONObject json = new JSONObject();
        try {
            // The request is looked up by leaveId, sent under the key "id".
            json.put("id", leaveId);
        } catch (Exception e) {
            return;
        }
        RetrofitUtil.init(json, "toSupplyInfo")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Dismissed first, so the HUD goes away whatever happens while parsing
                        // below.
                        hud.dismiss();

                        try {
                            // A null body throws here and lands in the catch, which shows the
                            // error toast.
                            JSONObject jresult = new JSONObject(response.body().toString());

                            int code = jresult.getInt("errorCode");
                            if (code == 0) {
                                JSONObject tempJson = new JSONObject();
                                tempJson = jresult.getJSONObject("result").getJSONObject("examine");
                                Gson gson = new Gson();
                                suppliesInfo = gson.fromJson(tempJson.toString(), SuppliesInfo.class);
                                // The details are shown before the review list is parsed. If
                                // "examineList" is missing, the fields stay filled and only the
                                // error toast appears.
                                setBaseInfo();
                                List<LeaveInfoApprove> datas = gson.fromJson(jresult.getJSONObject("result").getJSONArray("examineList").toString(),
                                        new TypeToken<List<LeaveInfoApprove>>() {
                                        }.getType());
                                // An empty list leaves mData and the adapter as they were instead
                                // of clearing them.
                                if (datas.size() != 0) {
                                    mData.clear();
                                    mData.addAll(datas);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.show(mContext, "错误");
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
            json.put("id", id);
            json.put("leave_id", leaveId);
            // If no person was picked, pId is null, and org.json's put with a null value removes
            // the "userid" key instead of sending it.
            json.put("userid", pId);
            // username is whatever tv_leader shows at this moment: the name set in
            // onActivityResult, or the layout's initial text.
            json.put("username", tv_leader.getText().toString().trim());
            json.put("examine_status", status);
            json.put("examine_content", et_content.getText().toString().trim());
        } catch (Exception e) {
            return;
        }
        RetrofitUtil.init(json, "doSupplyExamine")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            JSONObject jresult = new JSONObject(response.body().toString());
                            // The dialog closes before the result check. The later calls in the
                            // failure branches then find it already closed, because
                            // cancelProgressDialog checks isShowing.
                            cancelProgressDialog();
                            if (jresult != null && jresult.getInt("errorCode") == 0) {
                                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("处理成功")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The screen closes only after the user confirms the
                                                // success dialog.
                                                finish();
                                            }
                                        }).show();
                            } else {
                                cancelProgressDialog();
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

    /**
     * Copies the parsed request's supply, supplynum, supplyvalue, create_time and user_name into
     * the five detail TextViews. getDate must have set suppliesInfo first.
     */
    private void setBaseInfo() {
        tv_mc.setText(suppliesInfo.getSupply());
        tv_sl.setText(suppliesInfo.getSupplynum());
        tv_jz.setText(suppliesInfo.getSupplyvalue());
        tv_rq.setText(suppliesInfo.getCreate_time());
        tv_sqr.setText(suppliesInfo.getUser_name());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 重写以用于处理Activity回调的结果
        if (requestCode == 2 && resultCode == 4) {
            // The selector's reply carries the id under "Pid" and the display name under "name".
            pId = intent.getStringExtra("Pid");
            tv_leader.setText(intent.getStringExtra("name"));
        }
    }

    public void buildProgressDialog() {
        // The dialog is created once and reused on later submits. Only the message and cancel flag
        // are set again each time.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage("处理中");
        // Not cancelable, so the back key cannot close it while the submit call is running.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        // Dismisses only a dialog that exists and is showing, so repeated calls, or calls before
        // any submit, do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
