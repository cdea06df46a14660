/*
 * Shows one contact's details and offers dial, message and copy actions for each of five phone
 * numbers. Every value arrives as a string extra on the launching intent and is copied into a
 * field in onCreate; the click listeners read those fields when clicked. Each number row has the
 * same three buttons. Dial opens the phone dialer with the number filled in, message opens an SMS
 * compose screen addressed to it, and copy puts it on the clipboard and shows a toast. A chat
 * button opens ChatActivity for the contact, and the text views show the numbers, with a
 * placeholder when a number is empty.
 */
package com.garbeno.yzfgwoa.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.ChatActivity;

public class PersonInfoActivity extends Activity {
	/**
	 * These fields hold the extras read in onCreate; the anonymous listeners below read them at
	 * click time rather than copying them.
	 */
	private String TelPhone;
	private String MobilePhone;
	private String UserName;
	private Context context;
	private String pID;
	private String Mobile2;
	private String Dh1;
	private String Dh2;
	private String TelHome;
	private String Position;
	private String deptName;
	private String groupName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personinfo);

		Intent intent = getIntent();
		// Extras are read without a null check, so the activity expects to be started with a
		// bundle; any key that is absent leaves its field null.
		Bundle bundle = intent.getExtras();
		TelPhone = bundle.getString("TelPhone");
		MobilePhone = bundle.getString("MobilePhone");
		UserName = bundle.getString("UserName");
		pID = bundle.getString("pID");
		Mobile2 = bundle.getString("Mobile2");
		Dh1 = bundle.getString("Dh1");
		Dh2 = bundle.getString("Dh2");
		TelHome = bundle.getString("TelHome");
		Position = bundle.getString("Position");
		
		deptName = bundle.getString("deptName");
		groupName = bundle.getString("groupName");
	
		this.initTopNav();
		// Declared final so the copy listeners can capture it, and the same clipboard service
		// object is shared by all five copy buttons.
		final ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		
		Button management_function_chat = (Button) findViewById(R.id.management_function_chat);
		management_function_chat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Starts the chat screen from the clicked view's context, passing the contact's
				// pID and UserName under the keys pID and name.
				Intent intent = new Intent(v.getContext(), ChatActivity.class);
				intent.putExtra("pID", pID);
				intent.putExtra("name", UserName);
				v.getContext().startActivity(intent);
			}
		});

		Button management_function_call_1 = (Button) findViewById(R.id.management_function_call_1);
		management_function_call_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the tel: number filled in; the user still
				// places the call, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + TelPhone));
				startActivity(intent);
			}
		});

		Button management_function_msg_1 = (Button) findViewById(R.id.management_function_msg_1);
		management_function_msg_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number,
				// with no message body supplied.
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + TelPhone));

				startActivity(intent);
			}
		});
		
		Button management_function_copy_1 = (Button) findViewById(R.id.management_function_copy_1);
		management_function_copy_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Copies the raw field value, then shows a short toast that begins with the same
				// number and says the copy succeeded and can be pasted.
				cmb.setText(TelPhone);
				Toast.makeText(PersonInfoActivity.this, TelPhone+" 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});

		// Rows 2 to 5 repeat row 1's call, message and copy buttons for MobilePhone, Mobile2, Dh1
		// and Dh2, and each listener reads its matching field.
		Button management_function_call_2 = (Button) findViewById(R.id.management_function_call_2);
		management_function_call_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + MobilePhone));

				startActivity(intent);
			}
		});

		Button management_function_msg_2 = (Button) findViewById(R.id.management_function_msg_2);
		management_function_msg_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + MobilePhone));

				startActivity(intent);
			}
		});
		
		Button management_function_copy_2 = (Button) findViewById(R.id.management_function_copy_2);
		management_function_copy_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cmb.setText(MobilePhone);
				Toast.makeText(PersonInfoActivity.this, MobilePhone+" 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});


		Button management_function_call_3 = (Button) findViewById(R.id.management_function_call_3);
		management_function_call_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + Mobile2));
				startActivity(intent);
			}
		});

		Button management_function_msg_3 = (Button) findViewById(R.id.management_function_msg_3);
		management_function_msg_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + Mobile2));

				startActivity(intent);
			}
		});
		
		Button management_function_copy_3 = (Button) findViewById(R.id.management_function_copy_3);
		management_function_copy_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cmb.setText(Mobile2);
				Toast.makeText(PersonInfoActivity.this, Mobile2+" 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		Button management_function_call_4 = (Button) findViewById(R.id.management_function_call_4);
		management_function_call_4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + Dh1));
				startActivity(intent);
			}
		});

		Button management_function_msg_4 = (Button) findViewById(R.id.management_function_msg_4);
		management_function_msg_4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + Dh1));

				startActivity(intent);
			}
		});
		
		Button management_function_copy_4 = (Button) findViewById(R.id.management_function_copy_4);
		management_function_copy_4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cmb.setText(Dh1);
				Toast.makeText(PersonInfoActivity.this, Dh1+" 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});

		
		Button management_function_call_5 = (Button) findViewById(R.id.management_function_call_5);
		management_function_call_5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + Dh2));
				startActivity(intent);
			}
		});

		Button management_function_msg_5 = (Button) findViewById(R.id.management_function_msg_5);
		management_function_msg_5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + Dh2));

				startActivity(intent);
			}
		});
		
		Button management_function_copy_5 = (Button) findViewById(R.id.management_function_copy_5);
		management_function_copy_5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cmb.setText(Dh2);
				Toast.makeText(PersonInfoActivity.this, Dh2+" 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});

		TextView contactName = (TextView) findViewById(R.id.contactName);
		contactName.setText(UserName);

		TextView p_telPhone = (TextView) findViewById(R.id.p_telPhone);
		// TelPhone, MobilePhone and Mobile2 are tested only against the empty string, which shows
		// the "(号码为空)" placeholder instead of a blank line.
		if (TelPhone.equals(""))
			p_telPhone.setText("(号码为空)");
		else
			p_telPhone.setText(TelPhone);

		TextView p_mobilePhone = (TextView) findViewById(R.id.p_mobilePhone);
		if (MobilePhone.equals(""))
			p_mobilePhone.setText("(号码为空)");
		else
			p_mobilePhone.setText(MobilePhone);
		
		TextView p_mobile2 = (TextView) findViewById(R.id.p_mobile2);
		if (Mobile2.equals(""))
			p_mobile2.setText("(号码为空)");
		else
			p_mobile2.setText(Mobile2);
		
		TextView p_dh1 = (TextView) findViewById(R.id.p_dh1);
		// Dh1, Dh2 and Position also count null and the literal text "null" as empty. For example,
		// a Dh1 of "null" shows the placeholder rather than that word.
		if (Dh1==null||Dh1.equals("")||Dh1.equals("null"))
			p_dh1.setText("(号码为空)");
		else
			p_dh1.setText(Dh1);
		
		TextView p_dh2 = (TextView) findViewById(R.id.p_dh2);
		if (Dh2==null||Dh2.equals("")||Dh2.equals("null"))
			p_dh2.setText("(号码为空)");
		else
			p_dh2.setText(Dh2);
		
		TextView jobEt = (TextView) findViewById(R.id.jobEt);
		// Unlike the number rows, an empty Position leaves the job view blank instead of showing
		// the placeholder.
		if (Position==null||Position.equals("")||Position.equals("null"))
			jobEt.setText("");
		else
			jobEt.setText(Position);

		TextView groupEt = (TextView) findViewById(R.id.groupEt);
		// groupEt displays deptName, and an empty value leaves it blank.
		if (deptName.equals(""))
			groupEt.setText("");
		else
			groupEt.setText(deptName);
		
		TextView deptEt = (TextView) findViewById(R.id.deptEt);
		// deptEt displays groupName, and an empty value leaves it blank.
		if (groupName.equals(""))
			deptEt.setText("");
		else
			deptEt.setText(groupName);
	
	}
	
	/**
	 * Sets the shared top bar's title and makes its back button finish the activity; onCreate
	 * calls it after setContentView, so both views already exist.
	 */
	private void initTopNav() {
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("联系人详情");
		
		ImageButton back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
