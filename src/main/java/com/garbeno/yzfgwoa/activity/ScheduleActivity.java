package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.MyCalenderView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人日程，由主页宫格和侧滑菜单打开，不带参数。按月显示日历，getScheduleCalendar 给出本人当月有日程的日期（标记），
 * 点击某天列出当天的日程；上月、下月翻页，与会议室安排（MeetingScheduleActivity）的日历用法相同。
 */
public class ScheduleActivity extends Activity implements MyCalenderView.ItemClickListener {
    private Button back_btn;
    private MyCalenderView myCalenderView1;
    private TextView tvCalTitle, tv_record;
    private List<String> dayList = new ArrayList<String>();
    private Map<String, String> recordMap = new HashMap<String, String>();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 只处理仍在显示的月份的应答
            if (msg.what != 1 || !month().equals(msg.getData().getString("date"))) {
                return;
            }
            JSONObject jsonResult = (JSONObject) msg.obj;
            dayList.clear();
            recordMap.clear();
            JSONArray result = jsonResult == null || jsonResult.optInt("errorCode", -1) != 0
                    ? null : jsonResult.optJSONArray("result");
            if (result == null) {
                new AlertDialog.Builder(ScheduleActivity.this)
                        .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
            }
            for (int i = 0; result != null && i < result.length(); i++) {
                JSONObject day = result.optJSONObject(i);
                String d = String.valueOf(Integer.parseInt(day.optString("date").split("-")[2]));
                JSONArray content = day.optJSONArray("content");
                String record = "";
                for (int j = 0; content != null && j < content.length(); j++) {
                    record += (j > 0 ? "\n" : "") + content.optString(j);
                }
                dayList.add(d);
                recordMap.put(d, record);
            }
            tv_record.setText("暂无日程安排");
            myCalenderView1.reflashCalendar(dayList);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_schedule);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("个人日程");
        myCalenderView1 = (MyCalenderView) findViewById(R.id.myCalenderView1);
        myCalenderView1.setOnItemClickListener(this);
        tvCalTitle = (TextView) findViewById(R.id.tvCalTitle);
        tv_record = (TextView) findViewById(R.id.tv_record);
        updateTvCal();
        initData();
    }

    /** 显示的月份，yyyy-MM */
    private String month() {
        int m = myCalenderView1.getMonth();
        return myCalenderView1.getYear() + "-" + (m < 10 ? "0" + m : String.valueOf(m));
    }

    private void initData() {
        final String date = month();
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                msg.getData().putString("date", date);
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("userid", StaticParam.USER_ID);
                    jo.put("date", date);
                    msg.obj = HttpComm.getData("getScheduleCalendar", jo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    public void goPervMonth(View view) {
        // 新月份的日程到达前不沿用上个月的标记
        dayList.clear();
        recordMap.clear();
        myCalenderView1.pervMonth(dayList);
        updateTvCal();
        initData();
    }

    public void goNextMonth(View view) {
        // 新月份的日程到达前不沿用上个月的标记
        dayList.clear();
        recordMap.clear();
        myCalenderView1.nextMonth(dayList);
        updateTvCal();
        initData();
    }

    private void updateTvCal() {
        tvCalTitle.setText(myCalenderView1.getYear() + "年" + myCalenderView1.getMonth() + "月");
    }

    @Override
    public void onItemClick(int year, int month, int day, boolean isThisMonth) {
        String record = isThisMonth ? recordMap.get(String.valueOf(day)) : null;
        tv_record.setText(record != null ? record : "暂无日程安排");
    }
}
