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
 * 转发邮件。MailInfoActivity passes mailid and rec_flag.
 */
public class MailzfActivity extends Activity {
    private Button back_btn;
    private String mailid, rec_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_mail_zf);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        mailid = intent.getStringExtra("mailid");
        rec_flag = intent.getStringExtra("rec_flag");
        ((TextView) findViewById(R.id.top_title)).setText("转发邮件");
        ((TextView) findViewById(R.id.tv_info)).setText("转发邮件：" + mailid);
    }
}
