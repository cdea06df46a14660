package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;

/**
 * 回复邮件。MailInfoActivity passes mailid, rec_flag, sender_portid and sender_name.
 */
public class MailhfActivity extends Activity {
    private Button back_btn;
    private String mailid, rec_flag, sender_portid, sender_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_mail_hf);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        mailid = intent.getStringExtra("mailid");
        rec_flag = intent.getStringExtra("rec_flag");
        sender_portid = intent.getStringExtra("sender_portid");
        sender_name = intent.getStringExtra("sender_name");
        ((TextView) findViewById(R.id.top_title)).setText("回复邮件");
        ((TextView) findViewById(R.id.tv_info)).setText("收件人：" + sender_name);
    }
}
