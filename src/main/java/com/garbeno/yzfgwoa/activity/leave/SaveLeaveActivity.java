/*
 * Screen for filing a leave request. On creation it asks the server for the leave types on a
 * worker thread, and the handler fills leaveTypeList and only then calls initView, so no view or
 * click listener exists until that reply arrives. The user enters a reason, picks leave and return
 * times through two date-time dialogs, chooses a type, and taps save. saveData checks the input,
 * and submit posts it on another worker thread. Both threads hand their reply to the main thread
 * through the shared jsonResult field, and the handler tells them apart by message code 1 (submit)
 * or 2 (types).
 */
package com.garbeno.yzfgwoa.activity.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.LeaveType;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.DateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveLeaveActivity extends Activity implements View.OnClickListener {
    private LinearLayout ll_leader;
    private View v_leader;
    private ImageButton ib_back;
    private TextView tv_save;
    private EditText et_sy;
    private TextView tv_lk;
    private TextView tv_fh;
    private Spinner spinner;

    private DateTimeDialog DATE_START;    // 日期对话框
    private DateTimeDialog DATE_END;    // 日期对话框

    private ProgressDialog progressDialog;
    /**
     * Written by whichever worker thread finished last and read in the handler right after its
     * message arrives, so each reply is read before the other request could overwrite it.
     */
    private JSONObject jsonResult;
    private Context mContext;


    private String str_sy = "";
    private String str_lk = "";
    private String str_fh = "";
    /**
     * Sent as l_type if the spinner never reports a selection; otherwise replaced by the chosen
     * type's type_value.
     */
    private String leave_type = "1";
    private ArrayAdapter<String> arr_adapter;

    /**
     * Minute-precision, 24-hour text such as "yyyy-MM-dd 14:05"; this exact string is what gets
     * sent as start_time and end_time.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Filled in server order, and the spinner is built from it in the same order, so spinner
     * position i always matches leaveTypeList.get(i).
     */
    private List<LeaveType> leaveTypeList = new ArrayList<LeaveType>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_saveleave);

        mContext = this;

        // Views are set up later from the handler, once the type list has loaded.
        getType();

    }


    private void initView() {

        ib_back = (ImageButton) findViewById(R.id.back_btn);
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_sy = (EditText) findViewById(R.id.et_sy);
        tv_lk = (TextView) findViewById(R.id.tv_lk);
        tv_fh = (TextView) findViewById(R.id.tv_fh);
        ll_leader = (LinearLayout) findViewById(R.id.ll_leader);
        // The leader row and its view are hidden here and never shown again in this class.
        ll_leader.setVisibility(View.GONE);
        v_leader = findViewById(R.id.v_leader);
        v_leader.setVisibility(View.GONE);

        ib_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_lk.setOnClickListener(this);
        tv_fh.setOnClickListener(this);

        //定义下拉触发事件
        //1.定义下拉列表对象
        spinner = (Spinner) findViewById(R.id.spinner);
        //2.定义数组列表存放内容
        List<String> list = new ArrayList<String>();

        // Copies only the display names; the values stay in leaveTypeList and are looked up by
        // position on selection.
        for (int i = 0; i < leaveTypeList.size(); i++) {
            list.add(leaveTypeList.get(i).getType_name());
        }

        // An empty type list gives an empty spinner, and then leave_type keeps its default.
        String[] spinnerStr = list.toArray(new String[leaveTypeList.size()]);

        //3.将数组下拉框导入ArrayAdapter
        arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerStr);
        //4.指定列表样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //5.把适配器的内容显示在Spinner中
        spinner.setAdapter(arr_adapter);
        //6.下拉项被选中时触发的事件处理器
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //将所选类型赋给参数
                leave_type = leaveTypeList.get(position).getType_value();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each dialog reports its picked time to a listener that writes the formatted text into
        // tv_lk or tv_fh, which saveData later reads back.
        DATE_START = new DateTimeDialog(mContext, null, startListener);
        DATE_END = new DateTimeDialog(mContext, null, endListener);

    }

    private void saveData() {

        // Stored in fields rather than locals because submit's worker thread reads them after this
        // method returns.
        str_sy = et_sy.getText().toString().trim();

        str_lk = tv_lk.getText().toString().trim();

        str_fh = tv_fh.getText().toString().trim();

        if (str_sy.equals("")) {
            Toast.makeText(SaveLeaveActivity.this,"请输入外出事由",Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(str_lk) || "请点击选择离开时间".equals(str_lk)) {
            Toast.makeText(SaveLeaveActivity.this,"请选择离开时间",Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(str_fh) || "请选择返回时间".equals(str_fh)) {
            Toast.makeText(SaveLeaveActivity.this,"请选择返回时间",Toast.LENGTH_SHORT).show();
            return;
        }

        submit();
    }

    public void submit() {
        // Shown before the thread starts; every branch of message 1 in the handler dismisses it.
        buildProgressDialog();
        new Thread() {
            public void run() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("userid", StaticParam.USER_ID);
                    data.put("depid", StaticParam.DEPT_ID);
                    data.put("title", str_sy);
                    data.put("start_time", str_lk);
                    data.put("end_time", str_fh);
                    data.put("l_type", leave_type);
                    // ldid is always sent empty, and type "1" matches the value used when fetching
                    // types.
                    data.put("ldid", "");
                    data.put("type", "1");

                    jsonResult = HttpComm.getData("addLeave",data);

                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    jsonResult = null;
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void getType() {
        new Thread() {
            public void run() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("type", "1");

                    jsonResult = HttpComm.getData("getLeaveTypeList",data);

                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonResult = null;
                    // A null result makes the handler show the retry prompt instead of building
                    // the views.
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * Created during construction on the main thread, so its messages and all view and dialog work
     * run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // errorCode 0 means success, 1222 means the department has no leader, and any
                    // other code or a null reply falls through to "申请失败".
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {

                        cancelProgressDialog();
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("申请成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The screen closes only after the user confirms the
                                        // success dialog.
                                        finish();
                                    }
                                }).show();
                    } else if (jsonResult != null && jsonResult.getInt("errorCode") == 1222) {
                        cancelProgressDialog();
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("当前部门没有部门领导，申请失败")
                                .setPositiveButton("确定", null).show();
                    } else {
                        cancelProgressDialog();
                        String errorString = "申请失败";

                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage(errorString)
                                .setPositiveButton("确定", null).show();
                    }
                } catch (JSONException e) {
                    // Reached when errorCode is missing or not an int; the progress dialog goes
                    // away but no message is shown.
                    cancelProgressDialog();
                    e.printStackTrace();
                }
            }
            // The type list is dropped once the screen has been left, so no dialog shows then.
            if (msg.what == 2 && !isFinishing()) {
                try {
                    // Each entry must have type_name, type_value and id; a missing key throws
                    // partway through, leaving the earlier entries in the list, skipping initView
                    // and showing the retry prompt.
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                        JSONArray resultArr = jsonResult.getJSONArray("result");
                        for (int i = 0; i < resultArr.length(); i++) {
                            JSONObject data = (JSONObject) resultArr.get(i);
                            LeaveType lt = new LeaveType();
                            lt.setType_name(data.getString("type_name"));
                            lt.setType_value(data.getString("type_value"));
                            lt.setId(data.getInt("id"));
                            leaveTypeList.add(lt);
                        }
                        // The only place initView runs, so the form appears only after a
                        // successful type fetch.
                        initView();
                    } else {
                        // No new request is made here; the dialog only informs, and the form stays
                        // uninitialized.
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("获取请假类型失败，请重试")
                                .setPositiveButton("确定", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("获取请假类型失败，请重试")
                            .setPositiveButton("确定", null).show();
                }
            }
        }
    };

    /**
     * Fills the leave-time field; that text is what saveData checks against the prompt and what
     * gets submitted.
     */
    DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {
        public void onDateSet(Date date) {
            tv_lk.setText(""+ mFormatter.format(date));
        }
    };

    DateTimeDialog.MyOnDateSetListener endListener = new DateTimeDialog.MyOnDateSetListener() {
        public void onDateSet(Date date) {
            // Same as the start listener, but for the return-time field.
            tv_fh.setText(""+ mFormatter.format(date));
        }
    };

    @Override
    public void onClick(View v) {
        // Only the back button, save text and the two time fields register this listener, all in
        // initView.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.tv_save:
                saveData();
                break;
            case R.id.tv_lk:
                DATE_START.hideOrShow();
                break;
            case R.id.tv_fh:
                DATE_END.hideOrShow();
                break;
        }
    }

    public void buildProgressDialog() {
        // Created once and reused on later submits; only the message and flags are reapplied.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage("申请中");
        // Not cancelable, so the user can't dismiss it while the request runs; only the handler
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    public void cancelProgressDialog() {
        // Guarded so a call while nothing is showing, such as from the JSON error branch, does
        // nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
