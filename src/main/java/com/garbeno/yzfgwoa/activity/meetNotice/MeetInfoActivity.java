/*
 * Shows a meeting notice passed in through the intent extras, loads its attached files from the
 * server into a list, and accepts feedback until the meeting's start time. onCreate reads the
 * extras, initView binds the fields, receiveMeet starts the file request, and the parsed meeting
 * time then sets whether the feedback box is editable. receiveMeet and feedbackMeet each post
 * their JSON response to mHandler, tagged 1 or 2. Case 1 fills the file list, and case 2 confirms
 * the feedback and closes the page.
 */
package com.garbeno.yzfgwoa.activity.meetNotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.FileDownAdapter;
import com.garbeno.yzfgwoa.bean.FileMeet;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.CommonListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 会议通知详情页面
 */
public class MeetInfoActivity extends Activity {

	/**
	 * tv_4 is the list of attached files and tv_6 is the feedback input; tv_submit sends that
	 * input.
	 */
	private TextView tv_1, tv_2, tv_3,tv_5, tv_submit;
	private ListView tv_4;
	private EditText tv_6;
	
	private ImageButton back_btn;
	private String meet_name, meet_content, meet_time, realname,rec_flag;
	private int id;
	private String message_id;
	private String feedback;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meetinginfo1);

		Bundle mBundle = getIntent().getExtras();
		meet_name = mBundle.getString("meet_name");
		meet_content = mBundle.getString("meet_content");
		meet_time = mBundle.getString("meet_time");
		realname = mBundle.getString("realname");
		// id is read as an int extra and is sent by both requests; message_id is read as a string
		// and is sent only by receiveMeet.
		id = mBundle.getInt("id");
		feedback = mBundle.getString("feedback");
		message_id = mBundle.getString("message_id");
		
		initView();//初始化页面
		
		// The file request starts before the time check and runs alongside it.
		receiveMeet();
		//判断是否可以反馈
		try{
			// meet_time must be a date followed by hours and minutes in this pattern. If parsing
			// fails, the exception is caught and the layout's default visibility and focus stay in
			// place.
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(meet_time);
			Date now = new Date();
			// Once the current time is past the meeting time, submit is hidden and the feedback
			// box is read-only; before that time both are enabled.
			if(now.after(d)){
				tv_submit.setVisibility(View.GONE);
				tv_6.setCursorVisible(false);//不可编辑
				tv_6.setFocusable(false);
				tv_6.setFocusableInTouchMode(false);
			}else{
				tv_submit.setVisibility(View.VISIBLE);
				tv_6.setCursorVisible(true);//可编辑
				tv_6.setFocusable(true);
				tv_6.setFocusableInTouchMode(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	//初始化页面
	private void initView(){
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		// Cast to CommonListView but stored as a plain ListView; only setAdapter is used on it.
		tv_4 = (CommonListView) findViewById(R.id.tv_4);
		tv_5 = (TextView) findViewById(R.id.tv_5);
		tv_6 = (EditText) findViewById(R.id.tv_6);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only feedback is rejected with a dialog and no request is
				// sent.
				if("".equals(tv_6.getText().toString().trim())){
					new AlertDialog.Builder(MeetInfoActivity.this).setMessage("反馈意见不能为空！").show();
				}else{
					feedbackMeet();
					
				}
			}
		});
		tv_1.setText(meet_name);
		tv_2.setText(realname);
		tv_3.setText(meet_time);
		tv_5.setText(meet_content);
		// Pre-filled with the feedback passed in the extras, so earlier feedback is shown.
		tv_6.setText(feedback);
	}
	
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonResult = (JSONObject) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					// Gson maps the whole response into FileMeet, and its getResult list feeds the
					// file adapter.
					if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
						new AlertDialog.Builder(MeetInfoActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
					} else {
						Gson gson = new Gson();
						FileMeet fileMeet = gson.fromJson(jsonResult.toString(), new TypeToken<FileMeet>() {
						}.getType());

						FileDownAdapter fdAdapter = new FileDownAdapter(MeetInfoActivity.this, fileMeet.getResult());
						tv_4.setAdapter(fdAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					// On success, a toast is shown and the page closes; a null response, a
					// non-zero code or a JSON parsing error all show the failure dialog.
					if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
						new AlertDialog.Builder(MeetInfoActivity.this).setMessage("提交反馈意见失败，请确保网络、服务正常！").show();
					} else {
						Toast.makeText(MeetInfoActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					new AlertDialog.Builder(MeetInfoActivity.this).setMessage("提交反馈意见失败，请确保网络、服务正常！").show();
				}
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	//接收会议通知接口
	private void receiveMeet(){
		new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("id", id);
					param.put("message_id", message_id);
					// The response travels with its own message, so each handler case reads
					// the response of its own request.
					JSONObject result = HttpComm.getData("receiveMeetNotice", param);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	//反馈会议通知接口
	private void feedbackMeet(){
		new Thread() {
			public void run() {
				
				try {
					JSONObject param = new JSONObject();
					param.put("id", id);
					// The feedback is read and trimmed on the worker thread at send time.
					param.put("feedback", tv_6.getText().toString().trim());
					JSONObject result = HttpComm.getData("feedbackMeetNotice",param);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
