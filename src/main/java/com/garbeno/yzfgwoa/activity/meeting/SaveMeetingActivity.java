/*
 * A form for requesting a meeting room. On creation it loads the room list on a background thread,
 * and the user then picks a room, a date, start and end times and a reason. saveData checks the
 * input and hands it to submit, which posts the request on another thread. Both threads write the
 * reply into the shared jsonResult and send message 1 or 2 to the handler, which runs on the UI
 * thread and fills roomlist or reports the outcome. Participants come back through
 * onActivityResult as comma-joined names and ids.
 */
package com.garbeno.yzfgwoa.activity.meeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.MeetPersonResult;
import com.garbeno.yzfgwoa.bean.RoomInfo;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.DateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 
 * @description 保存会议
 * 
 */
public class SaveMeetingActivity extends Activity implements View.OnClickListener {
	private EditText et_sy;
	private LinearLayout leaders;
	private View separated;
	private TextView tv_room, tv_usedate, tv_starttime, tv_endtime, tv_save,
			tv_cyld;
	private DateTimeDialog dateTimeDialog;
	private ImageButton ib_back;
	/**
	 * Filled with trimmed field text by saveData before submit starts, so the background thread
	 * reads these copies rather than the views.
	 */
	private String str_sy = "", str_room = "", str_usedate = "",
			str_starttime = "", str_endtime = "";
	private EditText tv_theme;
	EditText tv_personNum, et_ry;
	private RadioGroup leaderRadio;

	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat mFormatter2 = new SimpleDateFormat("HH:mm");
	private Context mContext;
	private TimePickerDialog starttime, endtime;
	private Call call;
	private SQLiteDatabase localSQLiteDatabase;
	private DatabaseHelper localDatabaseHelper;
	private String d_id, d_name;
	private ProgressDialog progressDialog;
	/**
	 * Empty until handler case 1 replaces it with the parsed server list, so until then the room
	 * field only shows a toast.
	 */
	private List<RoomInfo> roomlist = new ArrayList<RoomInfo>();
	private View v_bottom;
	/**
	 * Set only by the room selection dialog and sent as meetRoom; saveData checks the room label
	 * text, not this id.
	 */
	private String roomid = "";
	/**
	 * Shared between the worker threads and the handler: each thread assigns it, then posts a
	 * message whose handler reads it.
	 */
	private JSONObject jsonResult;
	/**
	 * Comma-joined ids and names built in onActivityResult; u_id starts empty and username starts
	 * null.
	 */
	private String u_id = "", username;//参加人员
    /**
     * Switched between "0" and "1" by the leader radio group.
     */
    private String havLeader="0";//是否有领导 0=无 1=有

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_savemeeting);
		mContext = this;
		// initView needs the content view set first, because it looks up every widget by id.
		initView();
		getdata();
	}

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("unchecked")
	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.back_btn);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_sy = (EditText) findViewById(R.id.et_sy);
		tv_room = (TextView) findViewById(R.id.tv_room);
		tv_usedate = (TextView) findViewById(R.id.tv_usedate);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		v_bottom = findViewById(R.id.v_bottom);
		separated = findViewById(R.id.separated);
		v_bottom.setVisibility(View.GONE);
		tv_theme = (EditText) findViewById(R.id.tv_theme);// 主题
		tv_personNum = (EditText) findViewById(R.id.tv_personNum);//人数
		et_ry = (EditText) findViewById(R.id.et_ry);// 人员
		leaders = (LinearLayout) findViewById(R.id.leaders);// 是否有领导
		leaderRadio = (RadioGroup) findViewById(R.id.leaderRadio);// 是否有领导
		// Choosing "has leader" shows the leader row and its separator and sets havLeader to "1";
		// choosing "no leader" hides both and sets "0".
		leaderRadio
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.leader:// 有
							havLeader="1";
							leaders.setVisibility(View.VISIBLE);
							separated.setVisibility(View.VISIBLE);
							break;
						case R.id.leaderNo:// 无
							havLeader="0";
							leaders.setVisibility(View.GONE);
							separated.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					}
				});
		tv_cyld = (TextView) findViewById(R.id.tv_cyld);
		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_room.setOnClickListener(this);
		tv_usedate.setOnClickListener(this);
		tv_starttime.setOnClickListener(this);
		tv_endtime.setOnClickListener(this);
		Calendar c = Calendar.getInstance(Locale.CHINA);
		year = c.get(Calendar.YEAR);
		// month is stored 1-based and passed back as month - 1, because DatePickerDialog takes a
		// 0-based month; in March, Calendar.MONTH is 2, month becomes 3, and the dialog gets 2.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		usedate = new DatePickerDialog(mContext,
				AlertDialog.THEME_HOLO_LIGHT, datalistener, year, month - 1,
				day);
		// Both time pickers open at 00:00 in 24-hour mode, and neither is reset after a selection.
		starttime = new TimePickerDialog(mContext,
				AlertDialog.THEME_HOLO_LIGHT, starttimelistener, 0, 0, true);
		endtime = new TimePickerDialog(mContext,
				AlertDialog.THEME_HOLO_LIGHT, endtimelistener, 0, 0, true);

		//限制编辑文本输入
		NumberKeyListener numberKeyListener= new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars={'0','1','2','3','4','5','6','7','8','9'};
				return numberChars;
			}
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		};
		tv_personNum.setKeyListener(numberKeyListener);
	}

	/**
	 * 正则判断是否是正整数
	 * @param value
	 * @return
	 */
	public boolean isMatches(String value) {
		try {
			// The first digit must be 1–9 and any digits may follow, so "10" matches while "0",
			// "012" and "" do not; the ^ and $ anchors make find() test the whole string. A null
			// value throws inside matcher, lands in the catch and yields false.
			Pattern pattern = Pattern.compile("^[1-9]+[0-9]*$");
			Matcher isNum = pattern.matcher(value);
			if (isNum.find()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 保存会议信息
	 */
	private void saveData() {
		str_sy = et_sy.getText().toString().trim();
		str_room = tv_room.getText().toString().trim();
		str_usedate = tv_usedate.getText().toString().trim();
		str_starttime = tv_starttime.getText().toString().trim();
		str_endtime = tv_endtime.getText().toString().trim();

		// The checks run in this order, and the first empty field shows its dialog and stops the
		// save.
		if (str_room.equals("")) {
			new AlertDialog.Builder(this).setMessage("请点击选择会议室！")
					.show();
			return;
		}
		if (str_usedate.equals("")) {
			new AlertDialog.Builder(this).setMessage("请点击选择会议日期！")
					.show();
			return;
		}
		if ("".equals(str_starttime.trim())) {
			new AlertDialog.Builder(this).setMessage("请点击选择会议开始时间！")
					.show();
			return;
		}
		if ("".equals(str_endtime.trim())) {
			new AlertDialog.Builder(this).setMessage("请点击选择会议结束时间！")
					.show();
			return;
		}
		if (str_sy.trim().equals("")) {
			new AlertDialog.Builder(this).setMessage("请输入申请理由！")
					.show();
			return;
		}

		// Start and end are parsed as bare HH:mm, so they compare within one day; equal times pass
		// because before() is strict. The date text from the picker is not zero-padded, but a
		// one-digit month or day still parses under MM and dd.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat FormatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        Date endata=new Date();
		try {
			Date d1 = sdf.parse(str_starttime);
			Date d2 = sdf.parse(str_endtime);
            date=FormatDate.parse( str_usedate+" "+str_starttime);
			if(d2.before(d1)){
				new AlertDialog.Builder(this).setMessage("会议室使用的结束时间,不能在开始时间之前！")
						.show();
				return;
			}
            // The chosen date and start time together must not lie before the current moment.
            if(date.before(new Date())){
                new AlertDialog.Builder(this).setMessage("会议室使用的开始时间,不能再当前时间之前！")
                        .show();
                return;
            }

		} catch (Exception e) {
            new AlertDialog.Builder(this).setMessage("校验失败,请稍后重试！")
                    .show();
            return;
		}
		submit();
	}

	/*
	 * 获取会议室信息
	 */
	public void getdata() {
		// The network call runs off the UI thread and the result reaches the UI only through the
		// handler with what = 1.
		new Thread() {
			public void run() {
				try {
					// 1.拿到传输对象，得到json格式字符串:root节点
					JSONObject json1 = new JSONObject();
					// 实现获取数据
					jsonResult = HttpComm.getData("getMeetroom", json1);
					// 更新UI线程
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);

				} catch (Exception e) {
					// On failure a null result is posted, so the handler shows the load failure.
					cancelProgressDialog();
					e.printStackTrace();
					jsonResult = null;
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * 提交申请
	 */
	public void submit() {
		// The body sends the department and user from StaticParam, the date, both times, the room
		// id, the reason and the room name; the reply goes to the handler with what = 2.
		new Thread() {
			public void run() {
				try {
					// 1.拿到传输对象，得到json格式字符串:root节点
					JSONObject json1 = new JSONObject();
					// 实现获取数据
					json1.put("departid", StaticParam.DEPT_ID);
					json1.put("userid", StaticParam.USER_ID);
					json1.put("useDate", str_usedate.trim());//  会议日期
					json1.put("timeStart", str_starttime.trim());// 开始时间
					json1.put("timeEnd", str_endtime.trim());// 结束时间
					json1.put("meetRoom", roomid);// 会议室
					json1.put("roomReason", str_sy);// 理由
					json1.put("roomname", str_room);// 会议室名称
					jsonResult = HttpComm.getData("addMeet", json1);

					// 更新UI线程
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);

				} catch (Exception e) {
					cancelProgressDialog();
					e.printStackTrace();
					jsonResult = null;
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:// 返回
			finish();
			break;
		case R.id.tv_save:// 保存
			saveData();
			break;
		case R.id.tv_room:// 会议室
			// The list is still empty while loading, or after a failed load.
			if (roomlist.size() == 0) {
				Toast.makeText(mContext, "暂无会议室选择", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			List<String> strings = new ArrayList<String>();
			for (int index = 0; index < roomlist.size(); index++) {
				strings.add(roomlist.get(index).getRoomname());
			}
			String[] arrays = new String[strings.size()];
			strings.toArray(arrays);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("选择会议室");
			// Passing -1 preselects nothing. The labels were built in roomlist order, so "which"
			// indexes straight back into roomlist for the id.
			builder.setSingleChoiceItems(arrays, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							roomid = roomlist.get(which).getId();
							tv_room.setText(roomlist.get(which).getRoomname());
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		case R.id.tv_usedate:// 会议日期
			// Each picker field toggles its dialog: a tap shows it, or dismisses it if it is
			// already open.
			if (usedate == null) {
				return;
			}
			if (!usedate.isShowing()) {
				usedate.show();
			} else {
				usedate.dismiss();
			}
			break;
		case R.id.tv_starttime:// 开始时间
			if (starttime == null) {
				return;
			}
			if (!starttime.isShowing()) {
				starttime.show();
			} else {
				starttime.dismiss();
			}
			break;
		case R.id.tv_endtime:// 结束时间
			if (endtime == null) {
				return;
			}
			if (!endtime.isShowing()) {
				endtime.show();
			} else {
				endtime.dismiss();
			}
			break;

		default:
			break;
		}
	}

	private int year;
	private int month;
	private int day;
	TimePickerDialog.OnTimeSetListener endtimelistener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(android.widget.TimePicker view, int hourOfDay,
				int minute) {
			// Hours and minutes are padded to two digits, so 9 and 5 give "09:05"; this is the
			// HH:mm form that saveData parses.
			String hour = String.valueOf(hourOfDay < 10 ? "0" + hourOfDay
					: hourOfDay);
			String min = String.valueOf(minute < 10 ? "0" + minute : minute);
			tv_endtime.setText(hour + ":" + min);
		}
	};

	TimePickerDialog.OnTimeSetListener starttimelistener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(android.widget.TimePicker view, int hourOfDay,
				int minute) {
			String hour = String.valueOf(hourOfDay < 10 ? "0" + hourOfDay
					: hourOfDay);
			String min = String.valueOf(minute < 10 ? "0" + minute : minute);
			tv_starttime.setText(hour + ":" + min);
		}
	};

	DatePickerDialog.OnDateSetListener datalistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is 0-based, hence the +1; the month and day are not padded.
			tv_usedate
					.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	};

	private DatePickerDialog usedate;// 日期

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// On errorCode 0, result.meetList is mapped by Gson into a new RoomInfo list.
					// A null result or another code shows the load-failure alert unless the
					// activity is finishing. A JSONException is only logged and leaves roomlist as
					// it was.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						Log.i("返回字段--------", jsonResult.toString());
						Gson gson = new Gson();
						JSONArray jsonArray = jsonResult.getJSONObject("result")
								.getJSONArray("meetList");
						roomlist = gson.fromJson(jsonArray.toString(),
								new TypeToken<List<RoomInfo>>() {
								}.getType());
					} else if (!isFinishing()) {
						new AlertDialog.Builder(SaveMeetingActivity.this)
								.setMessage("信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 2:
				try {
					// Code 0 closes the form and confirms. Code 1 means the slot is already
					// booked. A null result or any other code shows the generic failure message.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						finish();
						Toast.makeText(SaveMeetingActivity.this, "会议室申请提交成功！", Toast.LENGTH_LONG).show();
					} else if(jsonResult != null && jsonResult.getInt("errorCode")==1){
						new AlertDialog.Builder(SaveMeetingActivity.this)
								.setMessage("该时间段,会议室已被使用,请重新选择!").show();
					} else {
						new AlertDialog.Builder(SaveMeetingActivity.this)
								.setMessage("会议室申请提交失败，请稍后再试！").show();
					}
				} catch (JSONException e) {
					new AlertDialog.Builder(SaveMeetingActivity.this)
							.setMessage("会议室申请提交失败，请稍后再试！").show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 申明进度条
	 */
	public void buildProgressDialog() {
		// One dialog is created lazily and reused on later calls; setCancelable(false) stops the
		// user dismissing it with back.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("申请中");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 关闭进度条
	 */
	public void cancelProgressDialog() {
		// Dismisses only a dialog that exists and is showing, so it can be called when nothing was
		// ever built.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Asks for a free-text room name and writes it into tv_room only; roomid keeps its previous
	 * value.
	 */
	private void addRoom() {
		final EditText et = new EditText(this);
		new AlertDialog.Builder(this).setTitle("请输入会议室名称")
				.setIcon(android.R.drawable.sym_def_app_icon).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_room.setText(et.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch tests resultCode, not requestCode. For 4, the "personList" extra replaces
		// mAddPersons and both strings are rebuilt from scratch. Two people named A and B with ids
		// 1 and 2 give "A,B" and "1,2" once the trailing comma is stripped; an empty list leaves
		// both as "".
		switch (resultCode) {
			case 4: {
				mAddPersons = data.getParcelableArrayListExtra("personList");
				u_id = "";
				username = "";
				for (int i = 0; i < mAddPersons.size(); i++) {
					MeetPersonResult.Person person = (MeetPersonResult.Person) mAddPersons.get(i);
					username += person.getUser_name() + ",";
					u_id += person.getId() + ",";
				}
				if (username.endsWith(",")) {
					username = username.substring(0, username.length() - 1);
				}
				if (u_id.endsWith(",")) {
					u_id = u_id.substring(0, u_id.length() - 1);
				}
				tv_cyld.setText(username);
			} break;
			default: break;
		}
	}

	/**
	 * A raw list, replaced by the person list returned in onActivityResult.
	 */
	private ArrayList mAddPersons = new ArrayList();
}
