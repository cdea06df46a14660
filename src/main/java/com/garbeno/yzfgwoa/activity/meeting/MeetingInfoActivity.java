/*
 * Shows one meeting-room booking as a single block of text. The booking row arrives as a JSON
 * string in the intent extra "data" and is parsed once in onCreate. Each field is read with
 * optString or optInt into a labelled line. The activity registers itself with ExitApplication,
 * and the back button only finishes it.
 */
package com.garbeno.yzfgwoa.activity.meeting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议室使用详情。The lists pass the booking row as JSON under data.
 */
public class MeetingInfoActivity extends Activity {
    private Button back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_meeting_detail);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("会议室使用详情");
        try {
            JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
            // optInt returns 0 when flag is missing or not numeric, so such a row reads as
            // pending. Any value other than 0 or 1, e.g. 3, shows 不同意, but the rejection-reason
            // line is added only when flag is exactly 2.
            int flag = data.optInt("flag");
            ((TextView) findViewById(R.id.tv_info)).setText("会议室：" + data.optString("roomname")
                    + "\n申请人：" + data.optString("realname")
                    + "\n部门：" + data.optString("departname")
                    + "\n使用日期：" + data.optString("usedate")
                    + "\n时间：" + data.optString("starttime") + " - " + data.optString("endtime")
                    + "\n事由：" + data.optString("reason")
                    + "\n状态：" + (flag == 0 ? "待批准" : flag == 1 ? "同意" : "不同意")
                    + (flag == 2 ? "\n驳回理由：" + data.optString("unreason") : ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
