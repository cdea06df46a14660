package com.garbeno.yzfgwoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复邮件：收件人是原邮件的发件人。MailInfoActivity passes mailid, rec_flag, sender_portid and sender_name.
 */
public class MailhfActivity extends MailAddActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.top_title)).setText("回复邮件");
        Intent intent = getIntent();
        uids = intent.getStringExtra("sender_portid");
        namesView.setText(intent.getStringExtra("sender_name"));
        findViewById(R.id.mail_bt_ryxz).setVisibility(View.GONE);
        load(intent.getStringExtra("mailid"), intent.getStringExtra("rec_flag"), "");
    }

    @Override
    protected void loaded(JSONObject mail) throws JSONException {
        titleEdit.setText("回复：" + mail.getString("title"));
    }
}
