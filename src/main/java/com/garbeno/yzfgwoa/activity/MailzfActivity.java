package com.garbeno.yzfgwoa.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发邮件：原邮件的主题和正文发给另选的收件人。MailInfoActivity passes mailid and rec_flag.
 */
public class MailzfActivity extends MailAddActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.top_title)).setText("转发邮件");
        load(getIntent().getStringExtra("mailid"), getIntent().getStringExtra("rec_flag"), "");
    }

    @Override
    protected void loaded(JSONObject mail) throws JSONException {
        titleEdit.setText("转发：" + mail.getString("title"));
        contentEdit.setText(mail.getString("content"));
    }
}
