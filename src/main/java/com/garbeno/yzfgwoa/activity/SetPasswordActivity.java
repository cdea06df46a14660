/*
 * Runs the gesture-pattern setup flow: when a pattern is already saved, the user first redraws it
 * to verify, then draws a new pattern, confirms it by drawing it again, and the confirmed pattern
 * is stored in StaticParam.GUSTUREPWD and sent to the server on a background thread. The pattern
 * listener turns each drawing into a digit string and, depending on needverify and step, either
 * compares it or records it, while the Save and Reset buttons move between steps or clear the
 * current drawing. The "flag" extra decides what a verified pattern leads to: "0" goes on to
 * setting a new pattern, and any other value starts XXService and opens the main screen. The
 * server reply comes back through mHandler, which marks gesture lock as enabled and closes the
 * screen on success.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.service.XXService;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.utils.StringUtil;
import com.garbeno.yzfgwoa.view.LocusPassWordView;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends Activity {

    /**
     * 校验已保存的手势密码
     */
    private static final int STEP_1 = 1;

    /**
     * 绘制新的手势密码
     */
    private static final int STEP_2 = 2;

    /**
     * 再次绘制确认新的手势密码
     */
    private static final int STEP_3 = 3;

    /**
     * True while a drawing must match the saved pattern; it is cleared once that check passes, or
     * from the start when no pattern is saved, after which drawings feed steps 2 and 3.
     */
    private boolean needverify = true;
    private boolean mSetGusture = true;

    /**
     * Holds STEP_1, STEP_2 or STEP_3; onCreate starts it at STEP_1 and moves it to STEP_2 when
     * there is nothing to verify.
     */
    private int step;
    TextView mTips;
    Button buttonReset;
    Button buttonSave;
    /**
     * Read from the start intent's extras; SettingActivity passes "0".
     */
    private String flag;
    /**
     * Latest drawing as a digit string; it is reset to "" after a failed verification, and Save
     * refuses to act while it is empty.
     */
    private String password;
    /**
     * Pattern recorded in step 2, which the step-3 drawing must equal before Save is enabled.
     */
    private String password_1;
    private LocusPassWordView lpwv;

    /**
     * One Toast is reused, so a new message replaces the text already on screen instead of
     * queueing another toast.
     */
    private Toast toast;
    /**
     * Written by the updatePwd thread before it posts a message, and read by mHandler on the main
     * thread.
     */
    private JSONObject jsonResult;


    private void showToast(CharSequence message) {
        if (null == toast) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.setpassword_activity);
        step = STEP_1;
        Intent mStartIntent = getIntent();
        Bundle bundle = mStartIntent.getExtras();
        flag = bundle.getString("flag");
        mTips = (TextView) findViewById(R.id.tips);
        lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
        lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

            @Override
            public void onComplete(String mPassword) {
                // The view reports the pattern as comma-separated indices; each one is parsed and
                // increased by one, then appended, so "0,4,8" becomes "159".
                String[] pa = mPassword.split(",");
                String p = "";
                for (int i = 0; i < pa.length; i++) {
                    p += (Integer.parseInt(pa[i]) + 1) + "";
                }
                password = p;
                if (needverify) {
                    //输入密码跟之前保存比较
                    if (StaticParam.GUSTUREPWD.equals(p)) {
                        // With flag "0", a correct pattern switches to step 2, shows both buttons
                        // and keeps Continue disabled until a new pattern is drawn.
                        if (flag.equals("0")) {
                            step = STEP_2;
                            lpwv.clearPassword();
                            needverify = false;
                            //进行按钮的设置
                            buttonReset.setVisibility(View.VISIBLE);
                            buttonSave.setVisibility(View.VISIBLE);
                            buttonSave.setText("继续");
                            buttonSave.setEnabled(false);
                            mTips.setTextColor(Color.WHITE);
                            mTips.setText("请绘制新的解锁手势密码图案");
                        } else {
                            // Any other flag treats the match as an unlock: the service starts,
                            // MAINVIEW_ID 0 or 1 picks MainActivity or MainGridView, and the
                            // screen finishes even if neither value matches.
                            startService(new Intent(SetPasswordActivity.this,
                                    XXService.class));
                            if (StaticParam.MAINVIEW_ID == 0) {
                                startActivity(new Intent(SetPasswordActivity.this,
                                        MainActivity.class));
                            } else if (StaticParam.MAINVIEW_ID == 1) {
                                startActivity(new Intent(SetPasswordActivity.this,
                                        MainGridView.class));
                            }
                            finish();
                        }
                    } else {
                        // 密码校验错误
                        mTips.setTextColor(Color.RED);
                        mTips.setText("错误的手势密码图案,请重新绘制");
                        //需要重新绘制图案
                        lpwv.clearPassword();
                        // Clearing the value keeps a failed attempt from counting as a drawn
                        // pattern.
                        password = "";
                    }
                } else {
                    // In step 2 each new drawing overwrites password_1 until Continue is pressed.
                    if (step == STEP_2) {
                        password_1 = password;
                        mTips.setText("当前绘制的解锁手势密码图案已记录");
                        buttonSave.setEnabled(true);
                    }
                    // In step 3 Save is enabled only when the second drawing equals the one
                    // recorded in step 2.
                    if (step == STEP_3) {
                        if (password_1.equals(password)) {
                            buttonSave.setEnabled(true);
                            buttonSave.setText("保存");
                            mTips.setTextColor(Color.WHITE);
                            mTips.setText("您将使用的新解锁手势密码图案");
                        } else {
                            // 密码校验错误
                            mTips.setTextColor(Color.RED);
                            mTips.setText("两次输入的解锁手势密码图案不一致");
                            buttonSave.setEnabled(false);
                        }
                    }
                }
            }
        });
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back_btn:
                        finish();
                        break;
                    case R.id.tvSave:
                        if (StringUtil.isNotEmpty(password)) {
                            // STEP_3 is tested before STEP_2 so that the click moving step 2 to
                            // step 3 does not fall straight into saving in the same call.
                            if (step == STEP_3) {
                                // 保存设定密码的 逻辑
                                lpwv.resetPassWord(password);
                                StaticParam.GUSTUREPWD = password;
                                updatePwd();
                            }
                            if (step == STEP_2) {
                                // Save stays disabled in step 3 until a matching second drawing is
                                // made.
                                step = STEP_3;
                                buttonSave.setEnabled(false);
                                buttonSave.setText("保存");
                                mTips.setTextColor(Color.WHITE);
                                mTips.setText("再次绘制解锁手势密码图案进行确认");
                                lpwv.clearPassword();
                            }
                        } else {
                            lpwv.clearPassword();
                            showToast("手势密码图案不能为空,请输入手势密码图案");
                        }
                        break;
                    // Reset only clears the drawing and restores the tip for the current step;
                    // password_1 from step 2 is kept.
                    case R.id.tvReset:
                        if (step == STEP_2) {
                            mTips.setText("请绘制新的解锁手势密码图案");
                        }
                        if (step == STEP_3) {
                            mTips.setTextColor(Color.WHITE);
                            mTips.setText("再次绘制解锁手势密码图案进行确认");
                        }
                        //清除当前的手势密码图案
                        lpwv.clearPassword();
                        break;
                }
            }
        };

        // The buttons are looked up after the listener is set but still within onCreate, so they
        // exist before any drawing can reach the listener.
        buttonSave = (Button) findViewById(R.id.tvSave);
        buttonSave.setOnClickListener(click);
        buttonReset = (Button) findViewById(R.id.tvReset);
        buttonReset.setOnClickListener(click);

        // With no saved pattern, verification is skipped and the flow opens directly in step 2.
        if (StaticParam.GUSTUREPWD == null || StaticParam.GUSTUREPWD.equals("")) {
            step = STEP_2;
            needverify = false;
            //进行按钮的设置
            buttonReset.setVisibility(View.VISIBLE);
            buttonSave.setVisibility(View.VISIBLE);
            buttonSave.setText("继续");
            buttonSave.setEnabled(false);
            mTips.setText("请绘制新的解锁手势密码图案");
        } else {
            // During verification both buttons are hidden and step stays STEP_1, so only a drawing
            // can move the flow on.
            buttonReset.setVisibility(View.INVISIBLE);
            buttonSave.setVisibility(View.INVISIBLE);
            mTips.setText("请确认已保存的解锁手势密码图案");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and returns true so the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created with the activity, so handleMessage runs on the main thread; message 1 is the reply
     * from updatePwd.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 接收返回数据
                try {
                    // Success needs a non-null reply with errorCode 0; it marks gesture lock as on
                    // ("1") and closes the screen, and any other outcome shows an error dialog.
                    if (jsonResult != null
                            && jsonResult.getInt("errorCode") == 0) {
                        StaticParam.ISGUSPWD = "1";
                        finish();
                    } else {
                        new AlertDialog.Builder(SetPasswordActivity.this)
                                .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    new AlertDialog.Builder(SetPasswordActivity.this)
                            .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends userid, ifGusPwd "1" and the new pattern to the "updatePwd" call off the main thread;
     * on any exception the result is nulled and message 1 is still sent, so the handler shows the
     * failure dialog.
     */
    private void updatePwd() {
        new Thread() {
            public void run() {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("userid", StaticParam.USER_ID);
                    jo.put("ifGusPwd", "1");
                    jo.put("gusturePwd", StaticParam.GUSTUREPWD);
                    jsonResult = HttpComm.getData("updatePwd", jo);
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonResult = null;
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }
}
