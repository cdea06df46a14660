/*
 * Settings screen whose rows open other screens and whose switch turns gesture lock on or off.
 * Turning it on opens SetPasswordActivity with flag "0"; turning it off sends ifGusPwd "0" with an
 * empty pattern on a background thread, and mHandler applies the reply, setting ISGUSPWD to "0" on
 * success or restoring the switch from ISGUSPWD on failure. onResume syncs the switch and the
 * rl_ss row with StaticParam.ISGUSPWD, so returning from SetPasswordActivity shows whether the new
 * pattern was saved. Back rebuilds the main screen chosen by MAINVIEW_ID.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.SwitchView;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener {

	/**
	 * Each row is matched by its view id in onClick.
	 */
	private RelativeLayout rl_pz, rl_qh, rl_ss, rl_gv, rl_log,rl_mm,rl_bb;
	private SwitchView viewSwitch;
	private ImageButton back_btn;

    /**
     * Written by the updatePwd thread and read by mHandler on the main thread.
     */
    private JSONObject jsonResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		rl_pz = (RelativeLayout) findViewById(R.id.rl_pz);
		rl_qh = (RelativeLayout) findViewById(R.id.rl_qh);
		rl_ss = (RelativeLayout) findViewById(R.id.rl_ss);
		rl_gv = (RelativeLayout) findViewById(R.id.rl_gv);
		rl_log = (RelativeLayout) findViewById(R.id.rl_log);
		rl_mm = (RelativeLayout) findViewById(R.id.rl_mm);
        rl_bb = (RelativeLayout) findViewById(R.id.rl_bb);

		back_btn = (ImageButton) findViewById(R.id.back_btn);

		rl_pz.setOnClickListener(this);
		rl_qh.setOnClickListener(this);
		rl_ss.setOnClickListener(this);
		rl_gv.setOnClickListener(this);
		rl_log.setOnClickListener(this);
		rl_mm.setOnClickListener(this);
        rl_bb.setOnClickListener(this);
		back_btn.setOnClickListener(this);

		viewSwitch = (SwitchView) findViewById(R.id.view_switch);
		// 根据是否启用手势密码初始化开关状态
		if (StaticParam.ISGUSPWD.equals("1")) {
			viewSwitch.setOpened(true);
			rl_ss.setEnabled(false);
		} else {
			viewSwitch.setOpened(false);
			rl_ss.setEnabled(true);
		}
		viewSwitch
				.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

					@Override
					public void toggleToOn(View view) {
							// The switch shows on at once, but its lasting state is set in
							// onResume from ISGUSPWD, which SetPasswordActivity sets to "1" only
							// after the server accepts the pattern.
							viewSwitch.setOpened(true);
							Intent intent = new Intent();
							intent.setClass(SettingActivity.this,
									SetPasswordActivity.class);
							intent.putExtra("flag", "0");
							startActivity(intent);
							rl_ss.setEnabled(true);
					}

					@Override
					public void toggleToOff(View view) {
							// The switch shows off before the server replies; mHandler puts it
							// back if the request fails.
							viewSwitch.setOpened(false);
							rl_ss.setEnabled(false);
	                        updatePwd();
					}
				});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:

			// Finishes whichever main screen is marked active through its static flag, then starts
			// a fresh one for MAINVIEW_ID; values other than 0 and 1 do nothing.
			if (StaticParam.MAINVIEW_ID == 0) {
				Intent intentback = new Intent();
				intentback.setClass(SettingActivity.this, MainActivity.class);
				if (MainActivity.Main_active) {
					MainActivity.instance.finish();
				} else if (MainGridView.Main_active) {
					MainGridView.instance.finish();
				}
				startActivity(intentback);
				SettingActivity.this.finish();
			} else if (StaticParam.MAINVIEW_ID == 1) {
				Intent intentback = new Intent();
				intentback
						.setClass(SettingActivity.this, MainGridView.class);
				if (MainGridView.Main_active) {
					MainGridView.instance.finish();
				} else if (MainActivity.Main_active) {
					MainActivity.instance.finish();
				}
				startActivity(intentback);
				SettingActivity.this.finish();
			}
			break;
		case R.id.rl_pz:
			Intent intent_pz = new Intent();
			intent_pz.setClass(SettingActivity.this, ChannelActivity.class);
			startActivity(intent_pz);
			break;
		case R.id.rl_qh:
			Intent intent_qh = new Intent();
			intent_qh.setClass(SettingActivity.this, ChangeViewActivity.class);
			startActivity(intent_qh);
			break;
		case R.id.rl_ss:
			Intent intent_ss = new Intent();
			intent_ss.setClass(SettingActivity.this, SetPasswordActivity.class);
			intent_ss.putExtra("flag", "0");
			startActivity(intent_ss);
			break;
		case R.id.rl_gv:
			Intent intent_gv = new Intent();
			intent_gv.setClass(SettingActivity.this, AboutActivity.class);
			startActivity(intent_gv);
			break;
		case R.id.rl_log:
			// Writes autologin "0" to the "test" preferences with commit, which writes
			// synchronously, before LoginActivity opens; this screen is not finished.
			SharedPreferences settings_login = getSharedPreferences("test",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings_login.edit();
			editor.putString("autologin", "0");
			editor.commit();
			Intent intent_log = new Intent();
			intent_log.setClass(SettingActivity.this, LoginActivity.class);
			startActivity(intent_log);
			break;
		case R.id.rl_mm:
			startActivity(new Intent(this, UpdatePwdActivity.class));
			break;	
        case R.id.rl_bb:
            Intent intent2 = new Intent();
            intent2.setClass(SettingActivity.this, ToolActivity.class);
            startActivity(intent2);
            break;
		}
	}

	
	/**
	 * If the request throws, the stack trace is printed and no message is posted, so the switch
	 * stays off.
	 */
	private void updatePwd() {
        new Thread() {
            public void run() {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("userid", StaticParam.USER_ID);
                    jo.put("ifGusPwd", "0");
                    jo.put("gusturePwd", "");
                    jsonResult = HttpComm.getData("updatePwd", jo);
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 接收返回数据
                try {
                    // On success ISGUSPWD becomes "0" and onResume is called directly to sync the
                    // switch and row.
                    if (jsonResult!=null&&jsonResult.getInt("errorCode") == 0) {
                    	StaticParam.ISGUSPWD="0";
                    	SettingActivity.this.onResume();
                    } else {
                        // On failure the switch and row go back to match the unchanged ISGUSPWD.
                        viewSwitch.setOpened(StaticParam.ISGUSPWD.equals("1"));
                        rl_ss.setEnabled(!StaticParam.ISGUSPWD.equals("1"));
                        new AlertDialog.Builder(SettingActivity.this)
                                .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                    }
                } catch (JSONException e1) {
                    // A reply without a readable errorCode is only printed, leaving the switch as
                    // it is.
                    e1.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };
	
	@Override
	protected void onResume() {
		
		// Runs each time the screen returns, so state changed in SetPasswordActivity is shown
		// here.
		if (StaticParam.ISGUSPWD.equals("1")) {
			viewSwitch.setOpened(true);
			rl_ss.setEnabled(false);
		} else {
			viewSwitch.setOpened(false);
			rl_ss.setEnabled(true);
		}
		
		super.onResume();
	}
	
}
