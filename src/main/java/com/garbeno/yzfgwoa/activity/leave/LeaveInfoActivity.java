/*
 * Shows one leave request and its approval list: the "id" intent extra is sent with the user id to
 * the "toLeaveInfo" call, and the reply fills the name, reason, type and time fields and the
 * approval list. onCreate builds the views and adapter before the request starts, because the
 * asynchronous callback writes into them. A spinner covers the wait and is dismissed first in both
 * the success and the failure callback.
 */
package com.garbeno.yzfgwoa.activity.leave;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.leave.LeaveInfoApproveAdapter;
import com.garbeno.yzfgwoa.bean.LeaveInfo;
import com.garbeno.yzfgwoa.bean.LeaveInfoApprove;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.RetrofitUtil;
import com.garbeno.yzfgwoa.utils.ToastUtil;
import com.garbeno.yzfgwoa.view.CommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveInfoActivity extends Activity {
    private Context mContext;
    private ImageButton back_btn;

    private TextView tv_name;
    private TextView tv_reason;
    private TextView tv_type;
    private TextView tv_start;
    private TextView tv_end;

    /**
     * Set only from a reply with errorCode 0, then copied into the text views by setBaseInfo.
     */
    private LeaveInfo leaveInfo;
    /**
     * Leave id from the "id" extra, as put by MyLeaveActivity's item click, and sent back as "id"
     * in the request.
     */
    private int id;

    private LeaveInfoApproveAdapter mAdapter;
    /**
     * Handed to mAdapter in initView; later updates clear and refill this list in place and then
     * notify the adapter.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();
    private CommonListView cListView;
    private KProgressHUD hud;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        this.setContentView(R.layout.activity_leaveinfo);

        Bundle bundle = getIntent().getExtras();
        id = bundle.getInt("id");
        mContext = LeaveInfoActivity.this;

        // Shown just before the request in onCreate and dismissed at the start of each callback.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        initView();
        hud.show();
        getDate();
    }

    private void initView(){
        tv_name = findViewById(R.id.tv_name);
        tv_reason = findViewById(R.id.tv_reason);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        tv_type = findViewById(R.id.tv_type);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //这是审核列表
        cListView = findViewById(R.id.cListView);
        mAdapter = new LeaveInfoApproveAdapter(mContext,mData);
        cListView.setAdapter(mAdapter);
    }

    private void getDate(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", StaticParam.USER_ID);
            jsonObject.put("id",id);
        }catch (Exception e){
            return;
        }

        Call<String> call = RetrofitUtil.init(jsonObject, "toLeaveInfo");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hud.dismiss();
                try {
                    JSONObject responseStr = new JSONObject(response.body().toString());
                    // Any errorCode other than 0 leaves the screen unchanged with no message; only
                    // thrown exceptions reach the toast below.
                    if (responseStr.getInt("errorCode") == 0){
                        JSONObject resultJson = new JSONObject();
                        resultJson = responseStr.getJSONObject("result");
                        // A missing key throws JSONException and jumps to the error toast; if only
                        // examineList is missing, the base fields have already been shown by then.
                        JSONObject examineJson = resultJson.getJSONObject("examine");
                        leaveInfo = new LeaveInfo();
                        leaveInfo.setName(examineJson.getString("user_name"));
                        leaveInfo.setContent(examineJson.getString("title"));
                        leaveInfo.setEndTiem(examineJson.getString("end_time"));
                        leaveInfo.setStartTime(examineJson.getString("start_time"));
                        leaveInfo.setType(examineJson.getString("l_type_name"));
                        //将数据存入基本信息控件中
                        setBaseInfo();

                        Gson gson = new Gson();
                        // Gson fills one LeaveInfoApprove per element of result.examineList from
                        // the element's fields.
                        List<LeaveInfoApprove> list_temp = gson.fromJson(responseStr.getJSONObject("result").getJSONArray("examineList").toString(),new TypeToken<List<LeaveInfoApprove>>(){}.getType());
                        // An empty list keeps whatever mData already holds instead of clearing it.
                        if (list_temp.size() != 0) {
                            mData.clear();
                            mData.addAll(list_temp);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                }catch (Exception e){
                    // Catches JSON errors, missing keys and a null response body alike.
                    ToastUtil.show(mContext,"错误");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hud.dismiss();
                ToastUtil.show(mContext, "错误");
            }
        });
    }

    /**
     * Called only after onResponse has built leaveInfo, which is null before that.
     */
    private void setBaseInfo(){
        tv_name.setText(leaveInfo.getName());
        tv_reason.setText(leaveInfo.getContent());
        tv_type.setText(leaveInfo.getType());
        tv_start.setText(leaveInfo.getStartTime());
        tv_end.setText(leaveInfo.getEndTiem());
    }
}
