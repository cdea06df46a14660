/*
 * Lets a user file a leave request for a leader to approve. On creation it fetches the leave types
 * from the server on a worker thread, and only after they arrive does initView bind the form,
 * spinner, date-time dialogs and local database. The user writes a reason, picks leave and return
 * times, chooses an approving leader from a local list and taps save. saveData checks the form,
 * and submit posts it on another worker thread. Both threads store the reply in the shared
 * jsonResult field and notify the main-thread handler, which tells the replies apart by message
 * code 2 (types) and 1 (submission).
 */
package com.garbeno.yzfgwoa.activity.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.LeaveType;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.DateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveLeaveLeaderActivity extends Activity implements
        View.OnClickListener {
    private ImageButton ib_back;
    private TextView tv_save;
    private EditText et_sy;
    private TextView tv_lk;
    private TextView tv_fh;
    private TextView tv_ld;

    /**
     * Trimmed form values captured by saveData on the main thread and read later by the submit
     * worker thread when it builds the request.
     */
    private String str_sy = "";
    private String str_lk = "";
    private String str_fh = "";

    /**
     * Sent as l_type; holds "1" until the spinner reports a selection, after which it is the
     * chosen type's type_value.
     */
    private String leave_type = "1";
    /**
     * Id of the leader picked in the dialog; while it is empty, saveData refuses to submit.
     */
    private String pId = "";

    /**
     * Opened only in initView, so it stays null if the leave types never load; onDestroy checks
     * for that before closing.
     */
    private SQLiteDatabase localSQLiteDatabase;
    private DatabaseHelper localDatabaseHelper;

    private SimpleDateFormat mFormatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    private Context mContext;
    private ProgressDialog progressDialog;
    private DateTimeDialog DATE_START;
    private DateTimeDialog DATE_END;

    private Spinner spinner;
    private List<LeaveType> leaveTypeList = new ArrayList<>();
    private ArrayAdapter<String> arr_adapter;

    /**
     * Written by the worker thread of the latest request and read by the handler; null means the
     * request threw, which leads to the failure branches below.
     */
    private JSONObject jsonResult;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and show dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 answers submit: errorCode 0 shows a success dialog whose button closes the
            // activity, 1222 reports that the department has no leader, and any other code or a
            // null reply shows a generic failure.
            if (msg.what == 1) {
                try {
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                        cancelProgressDialog();
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("申请成功")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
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
                        String message = "申请失败";
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage(message)
                                .setPositiveButton("确定", null).show();

                    }
                } catch (JSONException e) {
                    // A reply without an integer errorCode lands here; the progress dialog is
                    // dismissed but no message is shown.
                    cancelProgressDialog();
                    e.printStackTrace();

                }
            }
            // Message 2 answers getType: each element of the result array becomes a LeaveType
            // appended to leaveTypeList, and only then does initView run, so the spinner is built
            // from the full list.
            if (msg.what == 2) {
                try {
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                        JSONArray jsonArray = jsonResult
                                .getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            LeaveType leaveType = new LeaveType();
                            leaveType.setType_name(jsonObject
                                    .getString("type_name"));
                            leaveType.setType_value(jsonObject
                                    .getString("type_value"));
                            leaveType.setId(jsonObject.getInt("id"));
                            leaveTypeList.add(leaveType);
                        }
                        // Runs only on success, so without a usable type list no click listeners
                        // are attached to the form.
                        initView();
                    } else {
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("获取请假类型失败，请重试")
                                .setPositiveButton("确定", null).show();

                    }
                } catch (JSONException e) {
                    // A missing or mistyped field in any element stops the loop; elements already
                    // added stay in leaveTypeList.
                    e.printStackTrace();
                    new AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("获取请假类型失败，请重试")
                            .setPositiveButton("确定", null).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features have to be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_saveleave);
        mContext = this;
        // The form is not wired here; initView waits for the type list to come back through
        // message 2.
        getType();
    }

    @Override
    protected void onDestroy() {
        if (localSQLiteDatabase != null) {
            localSQLiteDatabase.close();
        }
        super.onDestroy();
    }

    private void initView() {
        // 获取控件
        ib_back = (ImageButton) findViewById(R.id.back_btn);
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_sy = (EditText) findViewById(R.id.et_sy);
        tv_lk = (TextView) findViewById(R.id.tv_lk);
        tv_fh = (TextView) findViewById(R.id.tv_fh);
        tv_ld = (TextView) findViewById(R.id.tv_ld);

        // 设置点击事件
        ib_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_lk.setOnClickListener(this);
        tv_fh.setOnClickListener(this);
        tv_ld.setOnClickListener(this);

        // 请假类型下拉框
        spinner = (Spinner) findViewById(R.id.spinner);
        // Names keep the order of leaveTypeList, so a spinner position indexes both; with three
        // types, position 2 selects leaveTypeList.get(2).
        List<String> leaveTypestList = new ArrayList<>();
        for (int i = 0; i < leaveTypeList.size(); i++) {
            leaveTypestList.add(leaveTypeList.get(i).getType_name());
        }
        String[] types = leaveTypestList
                .toArray(new String[leaveTypeList.size()]);
        arr_adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, types);
        arr_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arr_adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Maps the position back to the bean's type_value, which the server receives,
                // rather than the displayed name.
                leave_type = leaveTypeList.get(position).getType_value();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each dialog reports through its own listener: the start listener fills tv_lk and the end
        // listener fills tv_fh.
        DATE_START = new DateTimeDialog(mContext, null, startListener);
        DATE_END = new DateTimeDialog(mContext, null, endListener);

        // 数据库操作对象
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        // Kept open for the leader lookups in onClick until onDestroy closes it.
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
    }

    /**
     * The request runs on a worker thread and hands its result to the handler as message 2.
     * Exceptions are logged, and message 2 is sent with no result.
     */
    public void getType() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Request body for the type list; this screen always sends type "1".
                    JSONObject obj = new JSONObject();
                    obj.put("type", "1");
                    jsonResult = HttpComm
                            .getData(
                                    "getLeaveTypeList",
                                    obj);
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Clears any earlier reply so the handler shows its failure dialog instead of
                    // reusing stale data.
                    jsonResult = null;
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    // 提交数据前验证
    private void saveData() {
        // Checks run in order and stop at the first failure, showing one toast: reason, leave
        // time, return time, then leader.
        str_sy = et_sy.getText().toString().trim();
        str_lk = tv_lk.getText().toString().trim();
        str_fh = tv_fh.getText().toString().trim();

        if (str_sy.equals("")) {
            Toast.makeText(this, "请输入外出事由", Toast.LENGTH_SHORT).show();
        } else if ("".equals(str_lk)
                || "请点击选择离开时间".equals(str_lk)) {
            // Reached when tv_lk is empty or still shows its prompt text, meaning no time has been
            // picked.
            Toast.makeText(this, "请选择离开时间", Toast.LENGTH_SHORT).show();
        } else if ("".equals(str_fh)
                || "请选择返回时间".equals(str_fh)) {
            Toast.makeText(this, "请选择返回时间", Toast.LENGTH_SHORT).show();
        } else if (pId.equals("")) {
            Toast.makeText(this, "请选择审批领导", Toast.LENGTH_SHORT).show();
        } else {
            submit();
        }
    }

    public void submit() {
        // Shown before the thread starts and not cancelable, so the save button cannot be tapped
        // again until the handler dismisses it.
        buildProgressDialog();
        new Thread() {
            @Override
            public void run() {
                try {

                    JSONObject obj = new JSONObject();
                    // User and department come from StaticParam's static fields; the other values
                    // come from this form.
                    obj.put("userid", StaticParam.USER_ID);
                    obj.put("depid", StaticParam.DEPT_ID);
                    obj.put("title", str_sy);
                    obj.put("start_time", str_lk);
                    obj.put("end_time", str_fh);
                    obj.put("l_type", leave_type);
                    obj.put("ldid", pId);
                    jsonResult = HttpComm
                            .getData(
                                    "addLeave",
                                    obj);

                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    // As in getType, a failed request is reported under the same message code with
                    // a null reply.
                    jsonResult = null;
                    handler.sendEmptyMessage(1);
                }

            }
        }.start();
    }

    @Override
    public void onClick(View v) {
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
            case R.id.tv_ld:
                // Leaders come from the local database filtered by StaticParam.JLD_DEPTID, not
                // from the server.
                final List<PersonDao> personList = localDatabaseHelper
                        .queryPersonName(localSQLiteDatabase,
                                StaticParam.JLD_DEPTID);
                // With no rows the dialog is skipped and pId keeps its previous value.
                if (personList.size() == 0) {
                    Toast.makeText(mContext, "暂无人员选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> names = new ArrayList<String>();
                for (int i = 0; i < personList.size(); i++) {
                    names.add(personList.get(i).getUserName());
                }
                final String[] ldNames = names.toArray(new String[names.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("选择审批领导");
                // -1 preselects no row; which is the tapped row, and because names mirror
                // personList's order it picks the matching person.
                builder.setSingleChoiceItems(ldNames, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // pId is what saveData checks and submit sends as ldid; tv_ld only
                                // shows the name.
                                pId = personList.get(which).getpID();
                                tv_ld.setText(personList.get(which).getUserName());
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                break;
            default:
                break;
        }
    }

    public void buildProgressDialog() {
        // Created once and reused, so each later submission resets the message and shows the same
        // dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage("申请中");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {
        public void onDateSet(Date date) {
            // Formats as yyyy-MM-dd HH:mm, a 16-character string, which saveData reads back from
            // tv_lk and submit sends as start_time.
            tv_lk.setText("" + mFormatter.format(date));
        }
    };

    DateTimeDialog.MyOnDateSetListener endListener = new DateTimeDialog.MyOnDateSetListener() {
        public void onDateSet(Date date) {
            // Same format; saveData reads this text back from tv_fh and submit sends it as
            // end_time.
            tv_fh.setText("" + mFormatter.format(date));
        }
    };
}
