package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.service.XXService;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.DrawerView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;

/**
 * 主页面（侧滑菜单式），MAINVIEW_ID 为 0 时打开。The channels are listed and opened from the
 * DrawerView menu; the page itself shows the user and the unread counts.
 */
public class MainActivity extends Activity implements FragmentCallBack {

    public static MainActivity instance;
    public static boolean Main_active = false;

    private DrawerView drawerView;
    private SlidingMenu slidingMenu;
    private TextView tv_name, tv_dw, tv_count;
    private JSONObject jsonResult;
    private XXService mXxService;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mXxService = ((XXService.XXBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mXxService = null;
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                        JSONObject results = jsonResult.getJSONObject("result");
                        StaticParam.UNREAD_DOC = results.getString("gwTotal");
                        StaticParam.UNREAD_NOTICE = results.getString("noticeTotal");
                        StaticParam.UNREAD_MAIL = results.getString("mailTotal");
                        tv_count.setText("待办公文：" + StaticParam.UNREAD_DOC
                                + "\n未读通知：" + StaticParam.UNREAD_NOTICE
                                + "\n未读邮件：" + StaticParam.UNREAD_MAIL);
                        // The menu reads the counts when its list is built.
                        drawerView.initView();
                    } else {
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
        setContentView(R.layout.activity_main);
        instance = this;
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_dw = (TextView) findViewById(R.id.tv_dw);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_name.setText("欢 迎 你，" + StaticParam.USER_NAME);
        tv_dw.setText("单      位：" + StaticParam.DEPT_NAME);
        drawerView = new DrawerView(this);
        slidingMenu = drawerView.initSlidingMenu();
        Button btn_menu = (Button) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });
        Intent mServiceIntent = new Intent(this, XXService.class);
        mServiceIntent.setAction(LoginActivity.LOGIN_ACTION);
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 数量初始化，与宫格主页相同的请求
     */
    private void initCount() {
        new Thread() {
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("userid", StaticParam.USER_ID);
                    params.put("depid", StaticParam.DEPT_ID);
                    jsonResult = HttpComm.getData("initCount", params);
                    mHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public MainActivity getMainActivity() {
        return this;
    }

    @Override
    public XXService getService() {
        return mXxService;
    }

    @Override
    protected void onResume() {
        initCount();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Main_active = true;
    }

    @Override
    protected void onDestroy() {
        Main_active = false;
        unbindService(mServiceConnection);
        super.onDestroy();
    }
}
