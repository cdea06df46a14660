/*
 * Shows the details of one record, picked by the int extra "id", and its list of approval entries.
 * onCreate reads the id, builds the views and the adapter, shows a spinner, then getDate posts the
 * current user id and the record id to "toLeaveInfo" through RetrofitUtil. When the reply arrives,
 * the "examine" object fills a LeaveInfo that setBaseInfo copies into the text fields, and
 * "examineList" is parsed by Gson into the list shown by the adapter. The spinner is dismissed on
 * success and on failure alike.
 */
package com.garbeno.yzfgwoa.activity.CC;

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

public class CCInfoActivity extends Activity {

    private ImageButton back_btn;
    private Context mContext;
    /**
     * The adapter holds this same list object, so a reply refills it in place and then notifies;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();
    private CommonListView cListView;
    private LeaveInfoApproveAdapter mAdapter;

    /**
     * Sent as "id" in the request; getInt gives 0 if the starting intent put no such extra.
     */
    private int id ;

    private TextView tv_name;
    private TextView tv_reason;
    private TextView tv_start;
    private TextView tv_end;
    private TextView tv_type;
    private TextView tv_title;


    /**
     * Set only from a successful reply; setBaseInfo reads it, so it must not run before this is
     * filled.
     */
    private LeaveInfo leaveInfo;


    private KProgressHUD hud;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_leaveinfo);
        // The starting intent must carry extras, since getExtras returns null when there are none;
        // MyCCActivity puts the "id" extra.
        id = getIntent().getExtras().getInt("id");
        mContext = this;
        hud = KProgressHUD.create(CCInfoActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // Views and the adapter must exist before getDate, because its callback writes to them.
        initView();
        hud.show();
        getDate();
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("出差类型");
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cListView = (CommonListView) findViewById(R.id.cListView);
        mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
        cListView.setAdapter(mAdapter);
    }

    /**
     * Asynchronous: enqueue returns at once and the callback runs later on the main thread, where
     * the views can be updated.
     */
    private void getDate() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", StaticParam.USER_ID);
            jsonObject.put("id",id);
        } catch (Exception e) {
            return;
        }
        RetrofitUtil
                .init(jsonObject, "toLeaveInfo")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Dismissed first, so the spinner goes away whether parsing then succeeds
                        // or fails.
                        hud.dismiss();
                        try {
                            // A null body or a missing key throws here or below and ends in the
                            // catch, which shows the error toast.
                            JSONObject json = new JSONObject(response.body().toString());
                            // Any nonzero errorCode leaves the screen empty without a toast.
                            if (json.getInt("errorCode") == 0) {
                                JSONObject result = new JSONObject();
                                result = json.getJSONObject("result").getJSONObject("examine");
                                leaveInfo = new LeaveInfo();
                                leaveInfo.setName(result.getString("user_name"));
                                leaveInfo.setContent(result.getString("title"));
                                leaveInfo.setEndTiem(result.getString("end_time"));
                                leaveInfo.setStartTime(result.getString("start_time"));
                                leaveInfo.setType(result.getString("l_type_name"));
                                // Base fields are shown before the approval list is parsed, so
                                // they stay visible even if "examineList" then fails to parse.
                                setBaseInfo();
                                Gson gson = new Gson();
                                List<LeaveInfoApprove> list = gson.fromJson(json.getJSONObject("result").getJSONArray("examineList").toString(),
                                        new TypeToken<List<LeaveInfoApprove>>() {
                                        }.getType());
                                // An empty approval list leaves whatever mData held before.
                                if (list.size() != 0) {
                                    mData.clear();
                                    mData.addAll(list);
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


    private void setBaseInfo(){
        tv_name.setText(leaveInfo.getName());
        tv_reason.setText(leaveInfo.getContent());
        tv_type.setText(leaveInfo.getType());
        tv_start.setText(leaveInfo.getStartTime());
        tv_end.setText(leaveInfo.getEndTiem());
    }
}
