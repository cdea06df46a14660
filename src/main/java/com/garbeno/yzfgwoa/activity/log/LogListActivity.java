/*
 * Shows one month of daily log entries for the user in StaticParam.USER_NAME. The user can step to
 * the previous or next month, pick a month in a date dialog, or open the add screen. Each
 * navigation path updates the selected month in two places together: the time field as "yyyy-MM",
 * which loadingData() sends to HttpComm.getLog, and StaticParam.LogTime as the integer yyyyMM,
 * which the arrow buttons parse to step from. loadingData() fetches on a worker thread, stores the
 * reply in jsonResult and posts to handler, which rebuilds the list and adapter on the main thread
 * and closes the progress dialog. Tapping an entry opens LogViewActivity with that entry's dailyid
 * and day.
 */
package com.garbeno.yzfgwoa.activity.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.LogListAdapter;
import com.garbeno.yzfgwoa.bean.LogList;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogListActivity extends Activity {

	private TextView tv_log_time;
	private TextView tv_log_back;
	private TextView tv_log_go;
	private ImageButton log_go;
	private ImageButton log_back;
	private Button btn_log_st;
	private TextView tv_add;
	private ImageButton ib_back;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private ProgressDialog progressDialog = null;
	/**
	 * Kept in a field because CustomerDatePickerDialog.onDateChanged retitles the dialog through
	 * this reference.
	 */
	private CustomerDatePickerDialog dialog = null;
	private Thread mThread;
	private DatePicker mDatePicker;

	/**
	 * Sent as daily_month in "yyyy-MM" form with a two-digit month; set by setDateTime(), both
	 * arrow buttons and the date dialog.
	 */
	private String time;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int datetime;

	private Context mContext;
	private LogListAdapter mListViewAdapter;
	ListView listView;
	// 存放listview数据适配器的集合
	private List<LogList> mEntityList = new ArrayList<LogList>();

	private Calendar mCalendar = null;
	/**
	 * m_year and m_month give the month the picker opens on; m_month is zero-based, as Calendar
	 * returns it, and onDateChanged keeps both in step with the last value scrolled to.
	 */
	private int m_year;
	private int m_month;
	private int m_day;

	/**
	 * Written by the loadingData() worker and read by handler once message 1 arrives.
	 */
	private JSONObject jsonResult;

	// 更新UI
	private Handler handler = new Handler() {// 从工作线程向UI(主)线程发送消息
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (jsonResult != null) {
						Log.e("个人日志", jsonResult.toString());
						mEntityList.clear();
						if (jsonResult.getInt("errorCode") == 0) {
							// Each element of result must hold add_day, amContent, pmContent,
							// dailyid and pic; a missing key throws, the catch below logs it, and
							// the finally still closes the dialog.
							JSONArray array = jsonResult.getJSONArray("result");
							for (int i = 0; i < array.length(); i++) {
								JSONObject catObj = (JSONObject) array.get(i);
								LogList entity = new LogList();
								entity.setAdd_time(catObj.getString("add_day"));
								entity.setAm_content(catObj.getString("amContent"));
								entity.setPm_content(catObj.getString("pmContent"));
								entity.setDailyid(catObj.getString("dailyid"));
								entity.setPic(catObj.getString("pic"));
								mEntityList.add(entity);
							}
							/**
							 * 布局listview
							 */
							listView = (ListView) findViewById(R.id.lp_lv);
							// A new adapter is built on every successful load, and onResume()
							// relies on mListViewAdapter being non-null to know that a first load
							// has finished.
							mListViewAdapter = new LogListAdapter(mContext, mEntityList);
							listView.setAdapter(mListViewAdapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent();
									intent.setClass(mContext,
											LogViewActivity.class);

									intent.putExtra("name",
											StaticParam.USER_NAME);
									intent.putExtra("dep",
											StaticParam.DEPT_NAME);
									intent.putExtra("flag", "1");
									intent.putExtra("dailyid", mEntityList.get(position).getDailyid());
									intent.putExtra("time", mEntityList.get(
											position).getAdd_time());
									startActivity(intent);

								}
							});
						}


					} else {
						new AlertDialog.Builder(mContext)
								.setMessage(
										"信息详情加载失败，请确保网络、服务正常！")
								.show();
					}
				} catch (Exception e) {
					Log.e("个人日志", "数据解析失败", e);
				} finally {
					// Runs even when parsing fails, so the progress dialog never stays over the
					// screen after a reply.
					progressDialog.dismiss();
				}
				break;
			case 2:
				progressDialog.dismiss();
				new AlertDialog.Builder(mContext).setMessage(
						"信息详情加载失败，请确保网络、服务正常！").show();
				break;

			default:
				Toast.makeText(mContext,
						"数据加载失败，请确保网络、服务正常！",

						Toast.LENGTH_LONG).show();
				Log.e(mContext.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
				break;
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_loglist);
		mCalendar = Calendar.getInstance();

		// Stores the current month as the integer yyyyMM in StaticParam.LogDate.
		getDate();

		TextView tv_log_name = (TextView) this.findViewById(R.id.log_text_name);
		tv_log_name.setText(StaticParam.USER_NAME);
		super.onCreate(savedInstanceState);
		// Indeterminate dialog that cannot be cancelled, shown before the first loadingData() at
		// the end of onCreate; handler closes it.
		progressDialog = ProgressDialog.show(mContext, "请稍等...",
				"信息加载中...", true, false);

		tv_log_time = (TextView) this.findViewById(R.id.log_person_time);
		tv_log_back = (TextView) this.findViewById(R.id.log_mon_back);
		tv_log_go = (TextView) this.findViewById(R.id.log_mon_go);
		log_go = (ImageButton) this.findViewById(R.id.log_go);
		log_back = (ImageButton) this.findViewById(R.id.log_back);
		btn_log_st = (Button) this.findViewById(R.id.log_selectdate);
		btn_log_st.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		tv_add = (TextView) this.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddLogActivity.class);
				startActivity(it);
			}
		});

		ib_back = (ImageButton) this.findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Steps one month back from StaticParam.LogTime. A month part of "01" loses its zero to
		// become "1", drops to 0 after subtracting one, and so wraps to 12 with the year lowered
		// by one; "10" starts with "1" and is parsed as it is.
		log_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String timeJie1 = String.valueOf(StaticParam.LogTime)
						.substring(0, 4);
				String timeJie2 = String.valueOf(StaticParam.LogTime)
						.substring(4, 6);
				String timeJie3 = String.valueOf(StaticParam.LogTime)
						.substring(4, 5);

				if (timeJie3.equals("0")) {
					timeJie2 = timeJie2.replace("0", "");
				}
				int btnVal = (Integer.valueOf(timeJie2) - 1);
				int year = Integer.valueOf(timeJie1);
				if (btnVal <= 0) {
					btnVal = 12;
					year = year - 1;
				}

				StringBuilder builder = new StringBuilder();
				builder.append(timeJie1 + "-");
				builder.append(timeJie2 + "-");

				// The label and the request month both pad single-digit months, so month 3 appears
				// as "03".
				tv_log_time.setText(new StringBuilder().append(String.valueOf(year) + "年").append((btnVal < 10) ? "0" + btnVal : btnVal).append("月工作日志"));
				StringBuilder paranBuilder = new StringBuilder();
				StringBuilder paranBuilder2 = new StringBuilder();
				paranBuilder.append(year).append(((btnVal < 10) ? "0" + btnVal : btnVal).toString()).append("01");
				paranBuilder2.append(year).append("-").append(((btnVal < 10) ? "0" + btnVal : btnVal).toString());

				time = paranBuilder2.toString();
				String str = time.replace("-", "");

				progressDialog = ProgressDialog.show(mContext, "请稍等...",
						"信息加载中...", true, false);

				// Clearing the entries and notifying the adapter empties the visible list while
				// the new month loads.
				mEntityList.clear();

				loadingData();
				if (mListViewAdapter != null) {
					mListViewAdapter.notifyDataSetChanged();
				}

				// time is already set before loadingData() starts its thread, so the request uses
				// the new month even though LogTime is updated afterwards.
				StaticParam.LogTime = Integer.valueOf(str);

			}
		});

		// Mirror of log_back: adds one month, and month 13 wraps to 1 with the year raised by one.
		log_go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String timeJie1 = String.valueOf(StaticParam.LogTime)
						.substring(0, 4);
				String timeJie2 = String.valueOf(StaticParam.LogTime)
						.substring(4, 6);
				String timeJie3 = String.valueOf(StaticParam.LogTime)
						.substring(4, 5);

				if (timeJie3.equals("0")) {
					timeJie2 = timeJie2.replace("0", "");
				}
				int btnVal = (Integer.valueOf(timeJie2) + 1);
				int year = Integer.valueOf(timeJie1);
				if (btnVal >= 13) {
					btnVal = 1;
					year = year + 1;
				}

				StringBuilder builder = new StringBuilder();
				builder.append(timeJie1 + "-");
				builder.append(timeJie2 + "-");

				tv_log_time.setText(new StringBuilder().append(String.valueOf(year) + "年").append((btnVal < 10) ? "0" + btnVal : btnVal).append("月工作日志"));
				StringBuilder paranBuilder = new StringBuilder();
				StringBuilder paranBuilder2 = new StringBuilder();
				paranBuilder.append(year).append(((btnVal < 10) ? "0" + btnVal : btnVal).toString()).append("29");
				paranBuilder2.append(year).append("-").append(((btnVal < 10) ? "0" + btnVal : btnVal).toString());

				time = paranBuilder2.toString();
				String str = time.replace("-", "");

				progressDialog = ProgressDialog.show(mContext, "请稍等...",
						"信息加载中...", true, false);
				mEntityList.clear();// 新页面添加list
				loadingData();
				if (mListViewAdapter != null) {
					mListViewAdapter.notifyDataSetChanged();
				}
				StaticParam.LogTime = Integer.valueOf(str);

			}

		});
		// The picker starts at the current month; the value written to mDay here is replaced by
		// setDateTime() on the next step.
		final Calendar c = Calendar.getInstance();
		m_year = c.get(Calendar.YEAR);
		m_month = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// 获取系统时间
		// 获取mYear,mMonth,mDay三个变量
		setDateTime();
		mEntityList.clear();
		loadingData();
	}

	/**
	 * Sends the current time value as daily_month with sRow 1 and eRow 31; any exception,
	 * including one from HttpComm.getLog, posts message 2 instead of 1.
	 */
	public void loadingData() {
		Thread mThread = new Thread() {
			@Override
			public void run() {
				try {
					mEntityList.clear();
					JSONObject jsonParam = new JSONObject();
					jsonParam.put("daily_month", time);
					jsonParam.put("sRow", 1);
					jsonParam.put("eRow", 31);
					jsonResult = HttpComm.getLog("mGetDailySelf", jsonParam);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}

		};

		mThread.start();
	}

	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR); // 获取当前年份
		// Calendar.MONTH is zero-based, hence the + 1; unlike the arrow and picker paths, the
		// label set below shows the month without a leading zero.
		mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		StringBuffer datetime = new StringBuffer().append(mYear).append("-")
				.append((mMonth < 10) ? "0" + mMonth : mMonth);
		time = datetime.toString();
		// Appends the zero-padded month to the year, so month 3 gives an integer ending in 03, the
		// form the arrow buttons later split with substring(0, 4) and substring(4, 6).
		StaticParam.LogTime = Integer.valueOf(new StringBuilder().append(String.valueOf(mYear))
				.append(String.valueOf((mMonth < 10) ? "0" + mMonth : mMonth)).toString());
		tv_log_time.setText(mYear + "年" + mMonth + "月工作日志");

	}

	public void getDate() {
		// 设置当前时间
		Date date = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		Date datet = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

		String strDate = sdf.format(datet);
		strDate = strDate.replace("-", "");
		datetime = Integer.valueOf(strDate);
		StaticParam.LogDate = datetime;
	}

	/**
	 * Reads the DatePicker's private day and month spinner fields by reflection, choosing the
	 * field names by API level 14, then hides the day spinner so only year and month can be
	 * picked. If a field is not found, the exception is printed and the picker stays as it is.
	 */
	public void hintPicker(DatePicker datePicker) {
		Class c = datePicker.getClass();
		Field f1;
		Field f2;
		try {
			if (Build.VERSION.SDK_INT >= 14) {
				f1 = c.getDeclaredField("mDaySpinner");
				f2 = c.getDeclaredField("mMonthSpinner");
			} else {
				f1 = c.getDeclaredField("mDayPicker");
				f2 = c.getDeclaredField("mMonthPicker");
			}
			f1.setAccessible(true);
			f2.setAccessible(true);
			Object dayPicker = f1.get(datePicker);
			Object monthPicker = f2.get(datePicker);
			((View) dayPicker).setVisibility(View.GONE);
			((View) monthPicker).setVisibility(View.VISIBLE);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The picker opens at m_year and m_month, with this local mDay from mCalendar only as the
	 * starting day. After show() the dialog's view tree exists, so findDatePicker can find the
	 * DatePicker and trim it.
	 */
	public void showDialog() {
		int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

		dialog = new CustomerDatePickerDialog(
				mContext,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The chosen month sets the label, time and StaticParam.LogTime together,
						// so the arrow buttons continue from it.
						tv_log_time.setText(year + "年" + (monthOfYear + 1)
								+ "月工作日志");
						StringBuilder paranBuilder = new StringBuilder();
						StringBuilder paranBuilder2 = new StringBuilder();
						paranBuilder.append(String.valueOf(year))
								.append(String.valueOf(((monthOfYear + 1) < 10) ? "0"
										+ (monthOfYear + 1)
										: (monthOfYear + 1)));
						String parameter = paranBuilder.toString();

						paranBuilder2.append(String.valueOf(year))
								.append("-")
								.append(String.valueOf(((monthOfYear + 1) < 10) ? "0"
										+ (monthOfYear + 1)
										: (monthOfYear + 1)));
						time = paranBuilder2.toString();
						StaticParam.LogTime = Integer.parseInt(parameter);

						mEntityList.clear();
						loadingData();
						if (mListViewAdapter != null) {
							mListViewAdapter.notifyDataSetChanged();
						}

					}

				}, m_year, m_month, mDay);
		dialog.show();

		mDatePicker = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		if (mDatePicker != null) {
			hintPicker(mDatePicker);
		}
		// Adds 1 to m_month for the title because m_month is zero-based.
		dialog.setTitle(m_year + "年" + (m_month + 1) + "月");
	}

	/**
	 * Depth-first search of the view tree that returns the first DatePicker found, or null when
	 * group is null or holds none.
	 */
	public DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Keeps the title, m_year and m_month in step as the user scrolls, so the dialog reopens at
	 * the last month viewed.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month,
				int day) {
			super.onDateChanged(view, year, month, day);
			dialog.setTitle(year + "年" + (month + 1) + "月");
			m_year = year;
			m_month = month;
		}
	}

	@Override
	protected void onResume() {
		if (mListViewAdapter != null) {
			progressDialog = ProgressDialog.show(mContext, "请稍等...",
					"信息加载中...", true, false);
			mEntityList.clear();
			loadingData();
			mListViewAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
