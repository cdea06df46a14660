/*
 * Collects recipients, a title and a body, then sends the mail or saves it as a draft through the
 * sendMail request. Every request goes through call, which builds the JSON parameters on a worker
 * thread and posts the reply to handler with a code: 1 for a loaded mail, 2 for a sent one and 3
 * for a saved draft. Recipients come back from MailDeptsListActivity. loaded is empty here, so
 * load has a visible effect only when loaded is overridden.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.person.MailDeptsListActivity;
import com.garbeno.yzfgwoa.utils.HttpComm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 撰写邮件，由邮件列表弹出菜单打开，不带参数。回复、转发和未发邮件是同一张表单的另几种用法：
 * 它们用 load 读出原邮件（mailContent），在 loaded 中填入表单。发送或存草稿都调用 sendMail，
 * type "0" 发送，"1" 存为草稿；mailid 为所编辑草稿的ID，新邮件为空。
 */
public class MailAddActivity extends Activity {
    protected TextView namesView;
    protected EditText titleEdit, contentEdit;
    /** 收件人ID，逗号分隔，来自 MailDeptsListActivity 的 UIDS */
    protected String uids = "";
    /**
     * Sent as mailid; it stays empty for a new mail, and nothing in this class sets it.
     */
    protected String draftId = "";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject) msg.obj;
            try {
                // On any failure the screen stays open so the user can try again; a missing
                // errorCode makes getInt throw, which is caught below without a toast.
                if (json == null || json.getInt("errorCode") != 0) {
                    Toast.makeText(MailAddActivity.this, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                } else if (msg.what == 1) {
                    loaded(json.getJSONObject("result"));
                } else {
                    // Only a successful send or save closes the screen.
                    Toast.makeText(MailAddActivity.this, msg.what == 2 ? "邮件已发送" : "邮件已存为草稿", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_mail_add);
        ((TextView) findViewById(R.id.top_title)).setText("撰写邮件");
        namesView = (TextView) findViewById(R.id.mail_tv_names);
        titleEdit = (EditText) findViewById(R.id.mail_et_title);
        contentEdit = (EditText) findViewById(R.id.mail_et_content);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mail_bt_ryxz).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MailAddActivity.this, MailDeptsListActivity.class);
                intent.putExtra("deptID", StaticParam.DEPT_ID);
                intent.putExtra("name", StaticParam.DEPT_NAME);
                // The request code is not checked on return; any result carrying code -2 and data
                // is taken as the picked recipients.
                startActivityForResult(intent, 0);
            }
        });
        findViewById(R.id.mail_bt_send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("0");
            }
        });
        findViewById(R.id.mail_bt_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("1");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, including a cancelled picker, keep the current recipients.
        if (resultCode == -2 && data != null) {
            uids = data.getStringExtra("UIDS");
            namesView.setText(data.getStringExtra("NAMES"));
        }
    }

    /** 读出一封邮件，结果交给 loaded */
    protected void load(String mailid, String recFlag, String lzid) {
        call(1, "mailContent", "mailid", mailid, "rec_flag", recFlag, "lzid", lzid);
    }

    /** mailContent 的结果：title, content, realname, sender_portid, receiver_ids, receiver_names */
    protected void loaded(JSONObject mail) throws JSONException {
    }

    private void send(String type) {
        // Both sending and saving need at least one recipient.
        if (TextUtils.isEmpty(uids)) {
            Toast.makeText(this, "请选择收件人", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: send("1") posts code 3 and shows the draft toast; the title is trimmed, but the
        // content is sent as typed.
        call(type.equals("0") ? 2 : 3, "sendMail", "userid", StaticParam.USER_ID, "mailid", draftId,
                "receiver_ids", uids, "title", titleEdit.getText().toString().trim(),
                "content", contentEdit.getText().toString(), "type", type);
    }

    /**
     * keyValues alternates keys and values: ("mailid", "7", "rec_flag", "1") becomes
     * {"mailid":"7","rec_flag":"1"}. A reply is posted even when the request throws, as null, so
     * the handler can report the failure.
     */
    private void call(final int what, final String method, final String... keyValues) {
        new Thread() {
            public void run() {
                JSONObject json = null;
                try {
                    JSONObject params = new JSONObject();
                    for (int i = 0; i < keyValues.length; i += 2) {
                        params.put(keyValues[i], keyValues[i + 1]);
                    }
                    json = HttpComm.getData(method, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // handler was created on the UI thread, so handleMessage runs there and can touch
                // the views.
                handler.obtainMessage(what, json).sendToTarget();
            }
        }.start();
    }
}
