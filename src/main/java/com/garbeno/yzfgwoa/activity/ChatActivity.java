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
 * 单人聊天。Callers pass the contact as pID and name; only some pass account.
 */
public class ChatActivity extends Activity {
    private Button back_btn;
    private String pID, name, account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_chat);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        pID = intent.getStringExtra("pID");
        name = intent.getStringExtra("name");
        account = intent.getStringExtra("account");
        ((TextView) findViewById(R.id.top_title)).setText(name);
        ((TextView) findViewById(R.id.tv_info)).setText("联系人：" + name
                + (account == null ? "" : "\n账号：" + account));
    }
}
