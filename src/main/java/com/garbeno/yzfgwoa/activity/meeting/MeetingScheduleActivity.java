/*
 * Shows a monthly calendar of meeting-room arrangements and the entries for a selected day.
 * initData fetches the calendar's current month through HttpComm.getData("getMeetCalendar") on a
 * worker thread. It posts the reply to mHandler on the main thread, tagged with a load sequence
 * number. The handler ignores replies from older loads, rebuilds dayList (days that have records)
 * and recordMap (day to joined entry text), and redraws the calendar through getTestData.
 * onItemClick reads recordMap, and goPervMonth and goNextMonth move the calendar before calling
 * initData again.
 */
package com.garbeno.yzfgwoa.activity.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.MyCalenderView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MeetingScheduleActivity extends Activity implements
        MyCalenderView.ItemClickListener, MyCalenderView.ViewFactory {
    private MyCalenderView myCalenderView1;
    private List<String> dayList;
    private Map<DateTime, Integer> myData;
    private TextView tvCalTitle;
    private TextView tv_record, tv_add;
    private ImageButton back_btn;
    private Context mContext;
    private Call call;
    private JSONObject jsonResult;
    private Map<String, String> recordMap;

    private int flag;
    /**
     * Incremented by each initData call; only the reply that carries the current value is applied.
     */
    private int loadSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        dayList = new ArrayList<String>();
        flag = 1;
        recordMap = new HashMap<String, String>();
        setContentView(R.layout.activity_meetingschedule);

        myCalenderView1 = (MyCalenderView) findViewById(R.id.myCalenderView1);
        myCalenderView1.setOnItemClickListener(this);
        myCalenderView1.setViewFactory(this);
        mContext = this;
        tvCalTitle = (TextView) findViewById(R.id.tvCalTitle);
        tv_record = (TextView) findViewById(R.id.tv_record);
        // Sets the title from the calendar's initial year and month, the same values initData
        // reads for its first request.
        updateTvCal();
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MeetingScheduleActivity.this, SaveMeetingActivity.class);
                startActivity(intent);
            }
        });
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request starts before myData exists, but the reply is handled on the main thread
        // only after onCreate returns, so getTestData finds myData created.
        initData();

        myData = new HashMap<DateTime, Integer>();

    }

    private void initData() {
        // Network access runs off the main thread. The reply is handed over in a message with what
        // set to 1.
        final int seq = ++loadSeq;
        // The captured seq lets the handler drop overtaken replies: if loads 3 and 4 are in
        // flight, reply 3 arrives after loadSeq became 4 and is ignored.
        new Thread() {
            public void run() {
                JSONObject result = null;
                try {
                    JSONObject jsonObject = new JSONObject();
                    String m = "";
                    // Zero-pads the month, so 3 becomes "03" and 11 stays "11", and the request
                    // date takes the form year-MM.
                    if (myCalenderView1.getMonth() < 10) {
                        m = "0" + String.valueOf(myCalenderView1.getMonth());
                    } else {
                        m = String.valueOf(myCalenderView1.getMonth());
                    }
                    jsonObject.put("date", String.valueOf(myCalenderView1.getYear())
                            + "-" + m);
                    // On any exception result stays null, but the message is still sent, so the
                    // handler shows the failure dialog instead of waiting forever.
                    result = HttpComm.getData("getMeetCalendar", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = seq;
                msg.obj = result;
                mHandler.sendMessage(msg);

            }
        }.start();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //会议室安排记录查询
                case 1:
                    if (msg.arg1 != loadSeq) {
                        break;
                    }
                    jsonResult = (JSONObject) msg.obj;
                    // Both collections are cleared so days of the previously shown month
                    // don't stay marked after switching, also when the load fails.
                    recordMap.clear();
                    dayList.clear();
                    try {
                        // A null reply or a nonzero errorCode leaves both collections empty and
                        // shows the load-failure dialog.
                        if (jsonResult != null
                                && jsonResult.getInt("errorCode") == 0) {
                            Log.i("返回字段--------",jsonResult.toString());
                            JSONArray jsonArray = jsonResult.getJSONArray("result");
                            // Resets the day text so entries from a day of the previous month
                            // don't stay visible.
                            tv_record.setText("暂无会议安排");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Takes the third part of the "date" field, and parseInt drops the
                                // leading zero ("07" becomes "7"), which matches the
                                // String.valueOf(day) keys that onItemClick uses.
                                String day = jsonObject.getString("date").split("-")[2];
                                dayList.add(String.valueOf(Integer.parseInt(day)));
                                // This raw value is replaced below by the joined form; content
                                // ["a","b"] ends up stored as "\na\nb".
                                recordMap.put(String.valueOf(Integer.parseInt(day)), jsonObject.getString("content"));
                                JSONArray jsonArray2 = jsonObject.getJSONArray("content");
                                // An empty content array makes get(0) throw, so the JSONException
                                // catch ends processing and the calendar isn't redrawn.
                                System.out.println(jsonArray2.get(0));
                                String recordString = "";
                                for (int j = 0; j < jsonArray2.length(); j++) {
                                    recordString += "\n" + jsonArray2.get(j);
                                }
                                recordMap.put(String.valueOf(Integer.parseInt(day)), recordString);

                            }
                        } else {
                            new AlertDialog.Builder(MeetingScheduleActivity.this)
                                    .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                        }
                        // Runs after both success and failure, so the calendar is redrawn from the
                        // current dayList, which is empty after a failure.
                        getTestData(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:

                    try {
                        if (jsonResult != null) {
                            int errorCode = jsonResult.getInt("errorCode");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Refills myData with 40 consecutive days from a fixed start, each with a random colour whose
     * channels range from 0 to 254, then redraws the calendar with the days in dayList.
     */
    public void getTestData(View view) {
        myData.clear();
        Random rand = new Random(System.currentTimeMillis());
        DateTime begin = DateTime.forDateOnly(2013, 11, 2);
        // create a list of dates
        for (int i = 0; i < 40; ++i) {
            int iColor = Color.rgb(rand.nextInt(255), rand.nextInt(255),
                    rand.nextInt(255));
            myData.put(begin.plusDays(i), iColor);
        }
        myCalenderView1.reflashCalendar(dayList);
    }

    /**
     * The calendar must move first, because updateTvCal and initData read its new year and month.
     */
    public void goPervMonth(View view) {
        myCalenderView1.pervMonth(dayList);
        updateTvCal();
        initData();
    }

    public void goNextMonth(View view) {
        myCalenderView1.nextMonth(dayList);
        updateTvCal();
        initData();
    }

    public void updateTvCal() {
        tvCalTitle.setText(myCalenderView1.getYear() + "年"
                + myCalenderView1.getMonth() + "月");
    }

    @Override
    public void onItemClick(int year, int month, int day, boolean isSelect) {
        // Only the day is used as the key, because recordMap holds just the last loaded month; an
        // unselected day or a day without records shows the placeholder.
        if (isSelect) {
            String record = recordMap.get(String.valueOf(day));
            if (record != null) {
                tv_record.setText(record);
            } else {
                tv_record.setText("暂无会议安排");
            }

        } else {
            tv_record.setText("暂无会议安排");
        }
    }

    @Override
    public View getCellView(Context context, int year, int month, int day,
                            boolean isShowLastOrNextMonth, boolean isSelect) {
        TextView textView = myCalenderView1.getDefaultCellView(year, month, day,
                isShowLastOrNextMonth, isSelect);
        Integer color = myData
                .get(DateTime.forDateOnly(year, month, day));
        Log.e("cccccccccccccccc", day + "");
        return textView;
    }

    @Override
    protected void onResume() {
        int i = flag;
        flag++;
        super.onResume();
    }
}
