/*
 * Shows one supplies request read-only: its details and the list of review steps taken so far.
 * onCreate reads the int extra "id", builds the views, shows the HUD and calls getDate. getDate
 * posts the current user id and that id to "toSupplyInfo". On errorCode 0, the reply's
 * result.examine object fills the five detail fields through setBaseInfo, and result.examineList
 * refills the list shown by cListView. Any other code, a parse problem or a network failure shows
 * an error toast instead. The back button only finishes the screen.
 */
package com.garbeno.yzfgwoa.activity.Supplies;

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
import com.garbeno.yzfgwoa.bean.LeaveInfoApprove;
import com.garbeno.yzfgwoa.bean.SuppliesInfo;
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

public class SuppliesInfoActivity extends Activity {
    private int id;
    private Context mContext;
    private ImageButton back_btn;

    private TextView tv_mc, tv_sl, tv_jz, tv_rq, tv_sqr;

    private CommonListView cListView;
    private KProgressHUD hud;

    private LeaveInfoApproveAdapter mAdapter;
    /**
     * mAdapter is built on this list; getDate clears and refills it in place before
     * notifyDataSetChanged.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_suppliesinfo);
        // The launching Intent must carry extras; a missing "id" reads as 0.
        id = this.getIntent().getExtras().getInt("id");
        mContext = this;
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        initView();
        // Shown before getDate so the HUD covers the request; both callbacks dismiss it.
        hud.show();
        getDate();
    }


    private void initView() {
        tv_mc = (TextView) findViewById(R.id.tv_mc);
        tv_sl = (TextView) findViewById(R.id.tv_sl);
        tv_jz = (TextView) findViewById(R.id.tv_jz);
        tv_rq = (TextView) findViewById(R.id.tv_rq);
        tv_sqr = (TextView) findViewById(R.id.tv_sqr);
        cListView = (CommonListView) findViewById(R.id.cListView);
        mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
        cListView.setAdapter(mAdapter);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * -----------------------首次获取某一个物资申请的基本信息：-----------------------
     */
    private void getDate() {
        JSONObject json = new JSONObject();
        try {
            // Unlike the approval screen, this request also sends StaticParam.USER_ID as "userid"
            // alongside the request id.
            json.put("userid", StaticParam.USER_ID);
            json.put("id", id);
        } catch (Exception e) {
            return;
        }
        RetrofitUtil.init(json, "toSupplyInfo")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Dismissed before parsing, so no outcome below leaves the HUD on screen.
                        hud.dismiss();

                        try {
                            // A null body throws here and is caught below, ending in the error
                            // toast.
                            JSONObject jresult = new JSONObject(response.body().toString());

                            int code = jresult.getInt("errorCode");
                            if (code == 0) {
                                JSONObject tempJson = new JSONObject();
                                tempJson = jresult.getJSONObject("result").getJSONObject("examine");
                                Gson gson = new Gson();
                                suppliesInfo = gson.fromJson(tempJson.toString(), SuppliesInfo.class);
                                // Details are filled before the review list is parsed, so a
                                // missing "examineList" still leaves them shown, with an error
                                // toast.
                                setBaseInfo();
                                List<LeaveInfoApprove> datas = gson.fromJson(jresult.getJSONObject("result").getJSONArray("examineList").toString(),
                                        new TypeToken<List<LeaveInfoApprove>>() {
                                        }.getType());
                                // An empty review list keeps whatever rows mData already held.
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

    /**
     * Set by getDate before setBaseInfo reads it; Java allows the field to be declared after the
     * methods that use it.
     */
    private SuppliesInfo suppliesInfo;
    /**
     * Copies supply, supplynum, supplyvalue, create_time and user_name from suppliesInfo into the
     * five detail TextViews.
     */
    private void setBaseInfo() {
        tv_mc.setText(suppliesInfo.getSupply());
        tv_sl.setText(suppliesInfo.getSupplynum());
        tv_jz.setText(suppliesInfo.getSupplyvalue());
        tv_rq.setText(suppliesInfo.getCreate_time());
        tv_sqr.setText(suppliesInfo.getUser_name());

    }



}
