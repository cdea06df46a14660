/*
 * Lets the user clock in for the morning or afternoon with the device's current location. onCreate
 * binds the two punch areas, a history link and a back button, then asks the server for the two
 * displayed times and starts a repeating location client. The location listener keeps overwriting
 * the stored longitude and latitude strings on each successful fix. submit sends whatever strings
 * are stored at the moment of the tap, together with the type set by the tapped area. Until the
 * first successful fix arrives, both strings are still null.
 */
package com.garbeno.yzfgwoa.activity.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.RetrofitUtil;
import com.garbeno.yzfgwoa.utils.ToastUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceActivity extends Activity {

    public LocationClient mLocationClient = null;

    public BDLocationListener myListener = new MyLocationListener();

    private ImageButton back_btn;

    private TextView tv_atime;

    private TextView tv_ptime;

    private LinearLayout ll_am, ll_pm;

    private TextView history;


    /**
     * Written by the am/pm click handlers just before they call submit, which reads the field
     * rather than taking a parameter.
     */
    private int type = 0;//  0上午，1下午

    private Context context;

    /**
     * Written only by MyLocationListener on a successful fix, so this stays null until the first
     * usable fix arrives.
     */
    private String longitudeStr;//经度

    private String latitudeStr;//纬度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_location);
        ExitApplication.getInstance().addActivity(this);
        context = this;

        tv_atime = (TextView) findViewById(R.id.tv_atime);
        ll_am = (LinearLayout) findViewById(R.id.ll_am);
        ll_am.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: type must be set first because submit reads the shared field
                // when it builds the request.
                type = 0;
                submit();
            }
        });
        history = (TextView)findViewById(R.id.history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AttendanceActivity.this,AttendanceHistoryActivity.class);
                startActivity(intent);
            }
        });
        tv_ptime = (TextView) findViewById(R.id.tv_ptime);
        ll_pm = (LinearLayout) findViewById(R.id.ll_pm);
        ll_pm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                submit();
            }
        });
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs after every view is bound, because the getTime callback writes to tv_atime and
        // tv_ptime. Both calls return at once, and their results arrive later through callbacks.
        getTime();
        initLocation();
    }

    /**
     * 定位初始化
     */
    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // The interval is in milliseconds, so a fresh fix is requested about every 11 seconds and
        // the stored coordinates can be up to one interval old when a punch is sent.
        int span = 11000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setOpenGps(true);//设置使用gps
        option.setLocationNotify(true);//设置当gps有效时输出GPS结果
        option.setIgnoreKillProcess(false);//设置在stop的时候杀死定位进程
        option.setEnableSimulateGps(false);//设置过滤gps仿真结果

        mLocationClient.setLocOption(option);
        mLocationClient.start();    //开始定位
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the client stops so that no late fix writes into the
        // fields of a finished activity.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        super.onDestroy();
    }

    /**
     * 打卡
     */
    private void submit() {
        // Sends the shared user and department ids, the last stored coordinates as jing/wei and
        // the current type (0 or 1) to "appAttend".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", StaticParam.USER_ID);
            jsonObject.put("departid", StaticParam.DEPT_ID);
            jsonObject.put("jing", longitudeStr);
            jsonObject.put("wei", latitudeStr);
            jsonObject.put("type", type);
        } catch (Exception e) {
            // If building the request throws, the punch is dropped without any message to the
            // user.
            return;
        }
        Call<String> call = RetrofitUtil.init(jsonObject, "appAttend");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body().toString());
                    // An errorCode of 0 means success: the dialog's OK button closes this screen.
                    // Any other code shows the server's "result" text instead.
                    if (object != null && object.getInt("errorCode") == 0) {
                        new AlertDialog.Builder(context).setTitle("提示").setMessage("打卡成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                    } else if (object != null) {
                        ToastUtil.show(context, object.getString("result"));
                    } else {
                        ToastUtil.show(context, "打卡失败，请重试");
                    }
                } catch (Exception e) {
                    // Any parse error, including a missing body, ends here and shows the same
                    // retry text as a network failure.
                    ToastUtil.show(context, "打卡失败，请重试");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastUtil.show(context, "打卡失败，请重试");
            }
        });
    }


    /**
     * 初始化数据
     */
    private void getTime() {
        // Sends an empty JSON object. The response's "result" object carries "sw" and "xw", which
        // fill the morning and afternoon labels. Any failure leaves the labels as they were laid
        // out.
        Call<String> call = RetrofitUtil.init(new JSONObject(), "getTime");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    jsonObject = jsonObject.getJSONObject("result");
                    tv_atime.setText(jsonObject.getString("sw").toString());
                    tv_ptime.setText(jsonObject.getString("xw").toString());
                } catch (Exception e) {}
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {}
        });
    }

    /**
     * 定位回调
     */
    public class MyLocationListener implements BDLocationListener {
        /**
         * Runs on every periodic fix and overwrites the stored coordinates only when the location
         * type reports a successful fix.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 获取位置坐标

            double latitude = location.getLatitude();    //获取纬度信息
            double longitude = location.getLongitude();    //获取经度信息
            float radius = location.getRadius();    //获取定位精度

            String coorType = location.getCoorType();
            //获取经纬度坐标类型

            int errorCode = location.getLocType();
            //获取定位类型、定位错误返回码
            if (errorCode != BDLocation.TypeGpsLocation && errorCode != BDLocation.TypeNetWorkLocation
                    && errorCode != BDLocation.TypeOffLineLocation && errorCode != BDLocation.TypeCacheLocation) {
                return;
            }

            // submit later sends these strings as "jing" and "wei". The string form of the double
            // keeps all of its digits.
            latitudeStr = String.valueOf(latitude);
            longitudeStr = String.valueOf(longitude);
        }
    }

}
