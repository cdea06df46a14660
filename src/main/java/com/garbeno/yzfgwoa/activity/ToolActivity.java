package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.utils.HttpComm;

import org.json.JSONObject;

/**
 * 设置页 rl_bb 打开的版本页：应用名称、已安装的版本，以及服务器 appSession 给出的当前版本。
 */
public class ToolActivity extends Activity {
    private Button back_btn;
    private TextView tv_info;
    private String installed = "";

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonResult = (JSONObject) msg.obj;
            String server = "获取失败，请确保网络、服务正常！";
            if (jsonResult != null && jsonResult.optInt("errorCode", -1) == 0) {
                JSONObject result = jsonResult.optJSONObject("result");
                server = result == null ? server : result.optString("appbbh").replace("\\", "");
            }
            tv_info.setText(installed + "\n服务器当前版本：" + server);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_tool);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("版本信息");
        tv_info = (TextView) findViewById(R.id.tv_info);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            installed = getApplicationInfo().loadLabel(getPackageManager()) + "\n当前版本：" + info.versionName
                    + "（" + info.versionCode + "）";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_info.setText(installed);
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    msg.obj = HttpComm.getData("appSession", new JSONObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }
}
