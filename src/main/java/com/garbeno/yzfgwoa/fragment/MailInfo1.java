/*
 * Shows one mail message. onCreate reads title, sender_time and content from the starting intent's
 * extras and inflates mail_view. Init then writes them into two TextViews and a MyView body.
 */
package com.garbeno.yzfgwoa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.view.MyView;

public class MailInfo1 extends FragmentActivity {
	private TextView mail_title;
	private TextView mail_sender_time;
	private MyView mail_myview_body;
	private String title;
	private String sender_time;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_view);
		Intent intent = getIntent();
		// getExtras is null when the intent carries no extras, and b is used without a check; a
		// missing key only yields null text.
		Bundle b = intent.getExtras();
		title = b.getString("title");
		content = b.getString("content");
		sender_time=b.getString("sender_time");
		// Init must follow setContentView, since its findViewById calls need the inflated layout.
		Init();
	}
	private void Init() {
		mail_title  =(TextView) findViewById(R.id.mail_title);
		mail_sender_time =(TextView) findViewById(R.id.mail_sender_time);
		mail_myview_body =(MyView) findViewById(R.id.mail_myview_body);
		
		mail_title.setText(title);
		mail_sender_time.setText(sender_time);
		mail_myview_body.setText(content);
	}

}
