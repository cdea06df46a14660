/*
 * Shows one mail's details. onCreate reads five string extras from the launching intent, builds
 * the header buttons and popup menu, then starts a worker thread that requests "mailContent"
 * through HttpComm. The thread stores the reply in jsonResult and posts message 1 to mHandler on
 * the main thread. mHandler parses the title, content, sender fields and attachment list into
 * mailDetailDao, and only then builds the two tabs. The popup menu switches between those tabs or
 * opens MailhfActivity or MailzfActivity with the mail id, flag and sender fields taken from the
 * reply.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.DocAttachmentDao;
import com.garbeno.yzfgwoa.bean.DocDetailDao;
import com.garbeno.yzfgwoa.bean.DocInfoItem;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.fragment.FragmentActivity3;
import com.garbeno.yzfgwoa.fragment.MailInfo1;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.MailInfoPopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件信息详情
 */
public class MailInfoActivity extends TabActivity implements PopupWindow.OnDismissListener {
    private MailInfoPopupWindow miPopupWindow = null;
    private TabHost tabHost;
    /**
     * Static reference set in each onCreate, so it points to the most recently created instance.
     */
    public static MailInfoActivity instance;
    private ImageButton top_text, back_btn;

    private String mailid;
    private String rec_flag;
    private String lzid;
    private String name;
    private String time;

    /**
     * Written by the worker thread in getData and read in mHandler; the Handler message orders the
     * write before the read.
     */
    private JSONObject jsonResult;

    /**
     * Both sender fields start empty, so choosing layoutSeclect3 before the reply is parsed passes
     * empty strings rather than null.
     */
    private String sender_portid = "";
    private String sender_name = "";

    private DocDetailDao mailDetailDao = new DocDetailDao();// 数据包装类

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        instance = this;

        ExitApplication.getInstance().addActivity(this);

        setContentView(R.layout.documentinfo);

        // 解析mailid并且读取内容
        Bundle bundle = this.getIntent().getExtras();
        // Bundle.getString returns null for any missing key, and these values are sent unchanged
        // in the request parameters.
        mailid = bundle.getString("mailid");
        rec_flag = bundle.getString("rec_flag");
        lzid = bundle.getString("lzid");
        name = bundle.getString("name");
        time = bundle.getString("time");

        initView();
        getData();
    }

    /**
     * 初始界面
     *
     */
    private void initView() {
        // The popup is built before any data arrives, so the menu button works at once; rec_flag
        // is the only value it receives.
        miPopupWindow = new MailInfoPopupWindow(this, rec_flag);
        miPopupWindow.setOnDismissListener(this);

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        top_text = (ImageButton) findViewById(R.id.top_text);
        top_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnPopwindow();
            }
        });

    }

    /**
     * 初始化tabHost
     *
     */
    private void initTabWidget() {

        // 第一个TAB页跳转
        Intent next1 = new Intent();
        // The first tab receives the title, the content and one combined header line, e.g. name
        // "A" and time "9:30" give "发件人:A  发件时间:9:30".
        next1.setClass(this, MailInfo1.class);
        // 向下一个页面传值
        Bundle b = new Bundle();
        // mailDetailDao must already be filled, which holds because this method is called only
        // after mHandler has parsed a successful reply.
        b.putString("title", mailDetailDao.getDeDao().getTitle());
        b.putString("content", mailDetailDao.getDeDao().getContent());
        b.putString("sender_time", "发件人:" + name + "  发件时间:" + time);
        next1.putExtras(b);

        // 第二个TAB页跳转
        Intent next2 = new Intent();
        next2.setClass(this, FragmentActivity3.class);
        // 传递数据
        next2.putExtra("ret", mailDetailDao.getDadDao());

        tabHost = this.getTabHost();

        // 设置标签对应的视图
        setIndicator(0, next1);
        setIndicator(1, next2);
        // Tags come from String.valueOf(index) in setIndicator; OnclickTestListener relies on the
        // same "0" and "1".
        tabHost.setCurrentTabByTag("0"); // 默认选择第一个TAB页
    }

    /**
     * 配置tabHost的属性
     *
     * @param index
     * @param content
     */
    private void setIndicator(int index, Intent content) {
        // Each tab's indicator view is inflated from the same documentinfo layout that is used as
        // the screen content.
        View v = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.documentinfo, null);
        TabHost.TabSpec spec = tabHost.newTabSpec(String.valueOf(index)).setIndicator(v).setContent(content);
        tabHost.addTab(spec);
    }

    /**
     * 菜单，显示popWindows
     *
     */
    private void OnPopwindow() {
        if (miPopupWindow == null)
            return;
        int[] location = new int[2];
        View vParent = findViewById(R.id.top_text);
        if (vParent != null) {
            vParent.getLocationOnScreen(location);
        }
        miPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        // Drops the popup below the top_text button, shifted 10 pixels to the right.
        miPopupWindow.showAsDropDown(vParent, 10, 0);
    }

    /**
     * 按钮点击事件监听
     *
     */
    public void OnclickTestListener(View view) {
        switch (view.getId()) {
            case R.id.layoutSeclect1:
                // tabHost stays null until the reply has been parsed, so tab clicks made earlier
                // do nothing.
                if (tabHost != null)
                    tabHost.setCurrentTabByTag("0");
                break;
            case R.id.layoutSeclect2:
                if (tabHost != null)
                    tabHost.setCurrentTabByTag("1");
                break;
            case R.id.layoutSeclect3:
                Intent next3 = new Intent();
                next3.setClass(this, MailhfActivity.class);
                next3.putExtra("mailid", mailid);
                next3.putExtra("rec_flag", rec_flag);
                next3.putExtra("sender_portid", this.sender_portid);
                next3.putExtra("sender_name", this.sender_name);
                startActivity(next3);
                break;
            case R.id.layoutSeclect4:
                Intent next4 = new Intent();
                next4.setClass(this, MailzfActivity.class);
                next4.putExtra("mailid", mailid);
                next4.putExtra("rec_flag", rec_flag);
                startActivity(next4);
                break;
        }
        // The popup is dismissed after every click, including ids not matched above.
        if (miPopupWindow != null) {
            miPopupWindow.dismiss();
        }
    }

    /**
     * 后台获取邮件内容
     *
     */
    private void getData() {
        new Thread() {
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("mailid", mailid);
                    params.put("rec_flag", rec_flag);
                    params.put("lzid", lzid);
                    // Blocking network call, which is why it runs off the main thread.
                    jsonResult = HttpComm.getData("mailContent", params);
                    Message msg = new Message();
                    msg.what = 1;
                    // If any step above throws, the catch below sends the message instead, so the
                    // failure dialog appears.
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure path still sends what=1, so the handler runs, finds jsonResult
                    // null or unusable, and shows the failure dialog.
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * 消息机制
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Nothing is shown once the screen has been left.
            if (msg.what == 1 && !isFinishing()) {
                try {
                    // Success requires both a non-null reply and errorCode 0. A missing key throws
                    // JSONException, which ends in the same dialog.
                    if (null != jsonResult && jsonResult.getInt("errorCode") == 0) {
                        JSONArray attach = jsonResult.getJSONObject("result").getJSONArray("attach");
                        DocInfoItem data = new DocInfoItem();
                        data.setTitle(jsonResult.getJSONObject("result").getString("title"));
                        data.setContent(jsonResult.getJSONObject("result").getString("content"));
                        sender_name = jsonResult.getJSONObject("result").getString("realname");
                        sender_portid = jsonResult.getJSONObject("result").getString("sender_portid");
                        ArrayList<DocAttachmentDao> dadDao = new ArrayList<DocAttachmentDao>();
                        // 附件信息
                        for (int arr = 0; arr < attach.length(); arr++) {
                            JSONObject obj = (JSONObject) attach.get(arr);
                            DocAttachmentDao dad = new DocAttachmentDao();
                            dad.setAttachpath(obj.getString("attachPath"));
                            dad.setAttachtitle(obj.getString("attachmenttitle"));
                            dadDao.add(dad);
                        }
                        // The detail object is filled before initTabWidget, because that method
                        // reads the title, content and attachments from it.
                        mailDetailDao.setDeDao(data);
                        mailDetailDao.setDadDao(dadDao);
                        initTabWidget();
                    } else {
                        new AlertDialog.Builder(MailInfoActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new AlertDialog.Builder(MailInfoActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                }
            }
            // Runs for every message, including ones that are ignored because the screen is
            // finishing.
            super.handleMessage(msg);
        }

    };

    /**
     * Closing the popup triggers no action.
     */
    @Override
    public void onDismiss() {

    }
}
