package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;

import org.json.JSONObject;

/**
 * 修改登录密码：原密码、新密码、确认新密码，提交 updateLoginPwd{userid, oldPwd, newPwd}。
 */
public class UpdatePwdActivity extends Activity {
    private Button back_btn, btn_submit;
    private EditText et_old_pwd, et_new_pwd, et_confirm_pwd;
    private JSONObject jsonResult;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                btn_submit.setEnabled(true);
                if (jsonResult == null) {
                    new AlertDialog.Builder(UpdatePwdActivity.this)
                            .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                } else if (jsonResult.optInt("errorCode", -1) == 0) {
                    Toast.makeText(UpdatePwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(UpdatePwdActivity.this,
                            jsonResult.optString("result", "密码修改失败"), Toast.LENGTH_SHORT).show();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_update_pwd);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("修改密码");
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String oldPwd = et_old_pwd.getText().toString();
        final String newPwd = et_new_pwd.getText().toString();
        if (oldPwd.length() == 0) {
            Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (newPwd.length() == 0) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPwd.equals(et_confirm_pwd.getText().toString())) {
            Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        btn_submit.setEnabled(false);
        new Thread() {
            public void run() {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("userid", StaticParam.USER_ID);
                    jo.put("oldPwd", oldPwd);
                    jo.put("newPwd", newPwd);
                    jsonResult = HttpComm.getData("updateLoginPwd", jo);
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonResult = null;
                }
                mHandler.sendEmptyMessage(1);
            }
        }.start();
    }
}
