/*
 * Shows one approval record and lets the user approve or reject it. onCreate reads the record id
 * and leave id from the launching intent, shows a spinner and calls getDate. Its "toLeaveExamine"
 * reply fills the detail labels and the list of earlier approval steps. The user picks approve or
 * reject, may pick a person through PersonSelectActivity and must type a comment. submit then
 * posts everything to "doLeaveExamine", and the screen closes once the success dialog is
 * confirmed.
 */
package com.garbeno.yzfgwoa.activity.CC;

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

public class CCApproveInfoActivity extends Activity
{
    private Context mContext;

    private ImageButton back_btn;

    private LeaveInfo leaveInfo;

    private TextView tv_name, tv_reason, tv_start, tv_end, tv_content, tv_type, tv_title, tv_leader;

    private RelativeLayout rl_name;

    private EditText et_content;

    /**
     * Decision sent on submit: 2 to approve (the starting value) and 3 to reject, changed by the
     * radio group.
     */
    private int status = 2;

    private Button btn_chose, btn_submit;

    private CommonListView cListView;

    private DatabaseHelper localDatabaseHelper;
    private SQLiteDatabase localSQLiteDatabase;

    private LeaveInfoApproveAdapter mAdapter;
    /**
     * Approval history shown by cListView. It is replaced as a whole only when getDate receives a
     * non-empty list.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();
    private int id;
    private int leaveId;
    private RadioGroup rg_state;
    private ProgressDialog progressDialog;
    /**
     * Id of the person chosen in PersonSelectActivity. It stays null until a selection comes back.
     */
    private String pId;
    private RadioButton rb_ag, rb_dg;
    private KProgressHUD hud;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_leaveapprove_info);
        // getExtras() must be non-null, so the launcher has to pass extras, and a missing key
        // reads as 0. CCApproveActivity passes both keys for pending records.
        id = getIntent().getExtras().getInt("id");
        leaveId = getIntent().getExtras().getInt("leaveId");
        mContext = this;
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        initView();
        // The spinner is dismissed at the start of both getDate callbacks.
        hud.show();
        getDate();
    }

    private void initView()
    {
        tv_name = findViewById(R.id.tv_name);
        tv_reason = findViewById(R.id.tv_reason);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        tv_content = findViewById(R.id.tv_content);
        tv_type = findViewById(R.id.tv_type);
        tv_leader = findViewById(R.id.tv_leader);
        et_content = findViewById(R.id.et_content);
        rl_name = findViewById(R.id.rl_name);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("出差类型");
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        cListView = findViewById(R.id.cListView);
        mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
        cListView.setAdapter(mAdapter);
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        // The readable database stays open for the activity's lifetime and is closed in onDestroy.
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        localDatabaseHelper.queryGroupIDByDepID(localSQLiteDatabase, StaticParam.DEPT_ID);

        rl_name.setVisibility(View.VISIBLE);

        rg_state = findViewById(R.id.rg_state);
        rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
            {
                // Any other checked id leaves status unchanged.
                if (checkedId == R.id.rb_ag)
                {
                    status = 2;
                }
                if (checkedId == R.id.rb_dg)
                {
                    status = 3;
                }
            }
        });

        btn_chose = findViewById(R.id.btn_chose);
        btn_chose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Request code 2 is matched in onActivityResult, together with result code 4, to
                // read back the chosen person.
                startActivityForResult(new Intent(mContext, PersonSelectActivity.class), 2);
            }
        });

        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A comment is required, and because of trim, whitespace-only input counts as
                // empty.
                if (TextUtils.isEmpty(et_content.getText().toString().trim()))
                {
                    Toast.makeText(mContext, "请填写审批意见", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The blocking dialog is shown before the request starts and is dismissed on every
                // path through submit's callbacks.
                buildProgressDialog();
                submit();

            }
        });


    }

    /**
     * Fetches the record and its approval history. Name, title, times and type go to the labels
     * via setBaseInfo, and "examineList" is parsed by Gson into LeaveInfoApprove objects. A parse
     * error or missing key lands in the catch and shows an error toast, while a non-zero errorCode
     * leaves the screen unfilled without a message.
     */
    private void getDate()
    {
        JSONObject jsonParam = new JSONObject();
        try
        {
            jsonParam.put("userd", StaticParam.USER_ID);
            jsonParam.put("id", id);
        }
        catch (Exception e)
        {
            return;
        }
        RetrofitUtil.init(jsonParam, "toLeaveExamine").enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                hud.dismiss();
                try
                {
                    // Retrofit's body() is null for an unsuccessful response, which throws here
                    // and is caught as an error.
                    JSONObject responseJo = new JSONObject(response.body().toString());
                    if (responseJo.getInt("errorCode") == 0)
                    {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject = responseJo.getJSONObject("result").getJSONObject("examine");
                        leaveInfo = new LeaveInfo();
                        leaveInfo.setName(jsonObject.getString("user_name"));
                        leaveInfo.setContent(jsonObject.getString("title"));
                        leaveInfo.setEndTiem(jsonObject.getString("end_time"));
                        leaveInfo.setStartTime(jsonObject.getString("start_time"));
                        leaveInfo.setType(jsonObject.getString("l_type_name"));
                        setBaseInfo();
                        Gson gson = new Gson();
                        List<LeaveInfoApprove> list = gson.fromJson(responseJo.getJSONObject("result").getJSONArray("examineList").toString(), new TypeToken<List<LeaveInfoApprove>>()
                        {
                        }.getType());
                        // An empty history keeps whatever mData already held.
                        if (list.size() != 0)
                        {
                            mData.clear();
                            mData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                catch (Exception e)
                {
                    ToastUtil.show(mContext, "错误");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                hud.dismiss();
                ToastUtil.show(mContext, "错误");
            }
        });
    }

    /**
     * Posts the decision with the record id, leave id, chosen person and comment. If no person was
     * picked, pId is null, and org.json's put with a null value drops the "userid" key instead of
     * sending it. username carries whatever tv_leader currently shows.
     */
    private void submit()
    {
        JSONObject jsonParam = new JSONObject();
        try
        {
            jsonParam.put("id", id);
            jsonParam.put("leave_id", leaveId);
            jsonParam.put("userid", pId);
            jsonParam.put("username", tv_leader.getText().toString().trim());
            jsonParam.put("examine_content", et_content.getText().toString().trim());
            jsonParam.put("examine_status", status);
        }
        catch (Exception e)
        {
            return;
        }
        RetrofitUtil.init(jsonParam, "doLeaveExamine").enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                try
                {
                    JSONObject responseJo = new JSONObject(response.body().toString());
                    // Dismissed before the errorCode check, so the dialog closes on both success
                    // and failure replies.
                    cancelProgressDialog();
                    if (responseJo != null && responseJo.getInt("errorCode") == 0)
                    {

                        // Finishes only when the user confirms, so the result stays visible until
                        // then.
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("处理成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        finish();
                                    }
                                }).show();
                    }
                    else
                    {
                        ToastUtil.show(mContext, "处理失败");
                    }
                }
                catch (Exception e)
                {
                    cancelProgressDialog();
                    ToastUtil.show(mContext, "处理失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                cancelProgressDialog();
                ToastUtil.show(mContext, "处理失败");
            }
        });
    }

    private void setBaseInfo()
    {
        tv_name.setText(leaveInfo.getName());
        tv_reason.setText(leaveInfo.getContent());
        tv_start.setText(leaveInfo.getStartTime());
        tv_type.setText(leaveInfo.getType());
        tv_end.setText(leaveInfo.getEndTiem());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4 marks a completed selection, and data is read without a null check, so
        // that result must carry an intent with "Pid" and "name".
        if (requestCode == 2 && resultCode == 4)
        {
            pId = data.getStringExtra("Pid");
            tv_leader.setText(data.getStringExtra("name"));


        }
    }

    /**
     * Reuses one dialog across submits. It is not cancelable, so the user cannot dismiss it before
     * a callback does.
     */
    public void buildProgressDialog()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage("处理中");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    public void cancelProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy()
    {
        // Closes the database opened in initView before the activity is torn down.
        if (localSQLiteDatabase != null)
        {
            localSQLiteDatabase.close();
        }
        super.onDestroy();
    }
}
