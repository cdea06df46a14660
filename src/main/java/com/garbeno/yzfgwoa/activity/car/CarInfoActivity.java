/*
 * Shows the details of one vehicle request whose id arrives in the launching intent's "id" int
 * extra. onCreate binds the views, shows a spinner and calls getDate, which posts that id to the
 * "toCarInfo" action. The response callback fills the text fields through setBaseInfo and
 * refreshes two list adapters, one for approval records and one for attachments. The activity owns
 * both backing lists and refills them in place. Every failure path dismisses the spinner and shows
 * the same error toast: a network failure, a non-zero errorCode or any exception while parsing.
 */
package com.garbeno.yzfgwoa.activity.car;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.car.CarAttachAdapter;
import com.garbeno.yzfgwoa.adapter.leave.LeaveInfoApproveAdapter;
import com.garbeno.yzfgwoa.bean.CarAttach;
import com.garbeno.yzfgwoa.bean.CarInfo;
import com.garbeno.yzfgwoa.bean.LeaveInfoApprove;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.utils.RetrofitUtil;
import com.garbeno.yzfgwoa.utils.ToastUtil;
import com.garbeno.yzfgwoa.view.CommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarInfoActivity extends Activity {
    private Context mContext;
    private ImageButton back_btn;
    private int id;
    private TextView tv_name, tv_phone, tv_date, tv_remark, tv_car_num, tv_driver, tv_driver1, tv_address, tv_reason;

    /**
     * Kept from the response's result object as plain strings; getString throws if any of the
     * three keys is missing, which aborts the whole parse into the error toast.
     */
    private String clglyID;
    private String shzrId;
    private String fgldDeptId;

    /**
     * Both backing lists are created once and handed to their adapters in initView, so responses
     * must clear and refill these same instances rather than assign new lists, or the adapters
     * would keep showing the old ones.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<LeaveInfoApprove>();
    private LeaveInfoApproveAdapter mAdapter;
    private CarInfo carInfo;
    private LinearLayout ll_shxx;
    private ScrollView sv_content;
    private TextView tv_is_sms, tv_examineOpinion, tv_examine;
    private CommonListView cListView;
    private CommonListView lv_attach;
    private List<CarAttach> attachList = new ArrayList<CarAttach>();
    private CarAttachAdapter carAttachAdapter;

    private KProgressHUD hud;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_carinfo);
        // MyCarActivity supplies this id from the tapped row; Bundle.getInt reads a missing key as
        // 0.
        id = this.getIntent().getExtras().getInt("id");
        mContext = this;
        // The spinner is only created here; it is shown after initView, and both getDate callbacks
        // dismiss it.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        initView();
        hud.show();
        // getDate must follow initView because its callbacks write into the views and adapters
        // bound there.
        getDate();
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_driver = (TextView) findViewById(R.id.tv_driver);
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        // Zeroes all four margins of the scroll view whatever the layout gave it; the params
        // object is set back so the view re-reads it.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sv_content.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        sv_content.setLayoutParams(lp);
        ll_shxx = (LinearLayout) findViewById(R.id.ll_shxx);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_car_num = (TextView) findViewById(R.id.tv_car_num);
        tv_driver1 = (TextView) findViewById(R.id.tv_driver1);

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarInfoActivity.this.finish();
            }
        });

        cListView = (CommonListView) findViewById(R.id.cListView);
        // The adapters keep references to mData and attachList, so later notifyDataSetChanged
        // calls pick up refilled contents.
        mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
        cListView.setAdapter(mAdapter);

        lv_attach = (CommonListView) findViewById(R.id.lv_attach);
        carAttachAdapter = new CarAttachAdapter(mContext, attachList);
        lv_attach.setAdapter(carAttachAdapter);
    }

    private void getDate() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", id);
        } catch (Exception e) {
            return;
        }
        // The call yields the response body as a String, which the callback parses by hand with
        // JSONObject; enqueue runs it asynchronously.
        Call<String> call = RetrofitUtil.init(jsonObj, "toCarInfo");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed first so that the spinner goes away on every outcome, including the
                // exceptions caught below.
                hud.dismiss();
                try {
                    // A null body throws here and lands in the catch, giving the error toast.
                    JSONObject jsonResult = new JSONObject(response.body().toString());
                    int errorCode = jsonResult.getInt("errorCode");
                    Gson gson = new Gson();
                    if (errorCode == 0) {
                        clglyID = jsonResult.getJSONObject("result").getString("clglyID");
                        shzrId = jsonResult.getJSONObject("result").getString("shzrId");
                        fgldDeptId = jsonResult.getJSONObject("result").getString("fgldDeptId");

                        // Gson maps the "examine" object onto CarInfo; setBaseInfo reads carInfo,
                        // so this assignment must come first.
                        carInfo = gson.fromJson(jsonResult.getJSONObject("result").getJSONObject("examine").toString(), CarInfo.class);

                        setBaseInfo();

                        List<LeaveInfoApprove> list = gson.fromJson(jsonResult.getJSONObject("result").getJSONArray("examineList").toString(),
                                new TypeToken<List<LeaveInfoApprove>>() {
                                }.getType());
                        // An empty examineList leaves the previous rows and adapter untouched
                        // instead of clearing them.
                        if (list.size() != 0) {
                            mData.clear();
                            mData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }

                        // Attachments sit inside "examine", not directly under "result"; if
                        // attList is missing this throws and the toast appears even though the
                        // base fields were already filled.
                        List<CarAttach> attlist = gson.fromJson(jsonResult.getJSONObject("result").getJSONObject("examine").getJSONArray("attList").toString(),
                                new TypeToken<List<CarAttach>>() {
                                }.getType());
                        // As with approvals, an empty attachment list keeps whatever rows were
                        // shown before.
                        if (attlist.size() != 0) {
                            attachList.clear();
                            attachList.addAll(attlist);
                            carAttachAdapter.notifyDataSetChanged();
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
     * Copies request fields into the text views. The ll_shxx block with phone, car number and
     * driver is made visible and filled only when status equals 2; for any other status it keeps
     * the visibility the layout gives it.
     */
    private void setBaseInfo() {
        tv_name.setText(carInfo.getUser_name());
        tv_reason.setText(carInfo.getUsereason());
        tv_date.setText(carInfo.getUsedate());
        tv_remark.setText(carInfo.getUseroute());
        tv_address.setText(carInfo.getAddress());
        tv_driver.setText(carInfo.getPassenger());
        if (carInfo.getStatus() == 2) {
            ll_shxx.setVisibility(View.VISIBLE);
            tv_phone.setText(carInfo.getPhone());
            tv_car_num.setText(carInfo.getCar_num());
            tv_driver1.setText(carInfo.getDriver());
        }
    }

}
