/*
 * Shows one request's details in nine labels: its room, applicant, department, reason, date, start
 * and end times, approval state and the unreason text. Every value comes from the launching
 * Intent's extras and is only copied into the views, and a back button closes the screen.
 */
package com.garbeno.yzfgwoa.activity.meeting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.CarInfo;
import com.garbeno.yzfgwoa.bean.LeaveInfoApprove;
import com.garbeno.yzfgwoa.common.ExitApplication;

import java.util.ArrayList;
import java.util.List;

public class ApproveMeetingInfoActivity extends Activity {
    private ImageButton back_btn;
    private TextView tv_1,tv_2,tv_3,tv_4,tv_5,tv_6,tv_7,tv_8,tv_9;
    private ScrollView sv_content;
    private KProgressHUD hud;
    private int uid;
    private String roomname,departname,realname,reason,usedate,starttime,endtime,flag,unreason;
    private Context mContext;
    private CarInfo carInfo;
    private List<LeaveInfoApprove> mData = new ArrayList<LeaveInfoApprove>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_approvemeetinginfo);
        // Every value is read from the Intent extras here, before initView and setBaseInfo, which
        // use them. A missing string key yields null.
        uid = getIntent().getExtras().getInt("uid");
        roomname = getIntent().getExtras().getString("roomname");
        departname = getIntent().getExtras().getString("departname");
        realname = getIntent().getExtras().getString("realname");
        starttime = getIntent().getExtras().getString("starttime");
        endtime = getIntent().getExtras().getString("endtime");
        reason = getIntent().getExtras().getString("reason");
        usedate = getIntent().getExtras().getString("usedate");
        flag = getIntent().getExtras().getString("flag");
        unreason = getIntent().getExtras().getString("unreason");
        mContext=this;
        initView();
        setBaseInfo();
    }

    /**
     * Binds the nine labels, clears the ScrollView's margins and makes the back button finish the
     * screen.
     */
    private void initView() {
        //关联控件
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        tv_6 = (TextView) findViewById(R.id.tv_6);
        tv_7 = (TextView) findViewById(R.id.tv_7);
        tv_8 = (TextView) findViewById(R.id.tv_8);
        tv_9 = (TextView) findViewById(R.id.tv_9);


        sv_content=(ScrollView)findViewById(R.id.sv_content);
        // The cast to MarginLayoutParams holds only while the ScrollView's parent layout uses
        // margin-capable params.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) sv_content.getLayoutParams();
        p.setMargins(0, 0, 0, 0);//(0,0,0,n)表示距离ScrollView的Button为n个像素

        sv_content.setLayoutParams(p);



        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Fills tv_1 to tv_9 in the order room, applicant, department, reason, date, start, end, state
     * and unreason.
     */
    private void setBaseInfo() {
        tv_1.setText(roomname);
        tv_2.setText(realname);
        tv_3.setText(departname);
        tv_4.setText(reason);
        tv_5.setText(usedate);
        tv_6.setText(starttime);
        tv_7.setText(endtime);
        // A flag of "0", "1" or "2" maps to pending, agreed or not agreed. Any other value leaves
        // tv_8 as the layout set it.
        if (flag.equals("0")){
            tv_8.setText("待批准");
        }else if (flag.equals("1")){
            tv_8.setText("同意");
        }else if (flag.equals("2")){
            tv_8.setText("不同意");
        }
        tv_9.setText(unreason);


    }
}
