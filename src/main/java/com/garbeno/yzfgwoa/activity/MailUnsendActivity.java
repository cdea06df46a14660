package com.garbeno.yzfgwoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未发邮件：草稿读入表单，修改后发送或再存。MailActivity passes mailid, rec_flag, lzid, name and time for folder 5.
 */
public class MailUnsendActivity extends MailAddActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.top_title)).setText("未发邮件");
        Intent intent = getIntent();
        draftId = intent.getStringExtra("mailid");
        load(draftId, intent.getStringExtra("rec_flag"), intent.getStringExtra("lzid"));
    }

    @Override
    protected void loaded(JSONObject mail) throws JSONException {
        titleEdit.setText(mail.getString("title"));
        contentEdit.setText(mail.getString("content"));
        uids = mail.getString("receiver_ids");
        namesView.setText(mail.getString("receiver_names"));
    }
}
