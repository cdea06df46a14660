/*
 * Lets a signed-in user file a leave or out-of-office request with a reason, leave type, start and
 * end times and an approving leader, and send it to the server. onCreate only starts getType,
 * which loads the leave types on a worker thread. The handler's message 2 fills leaveTypeList and
 * only then calls initView, so the views, date dialogs and local database are wired up after the
 * types arrive. Pressing save runs saveData, which checks the input and then calls submit; submit
 * posts "addLeave" on another worker thread and reports back through handler codes 1 or 4. Both
 * worker threads write the shared jsonResult field, and the handler reads it on the main thread.
 */
package com.garbeno.yzfgwoa.activity.CC;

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

public class SaveCCLeaderActivity extends Activity implements View.OnClickListener {
    private ImageButton ib_back;
    private TextView tv_save;
    private EditText et_sy;
    private TextView tv_lk;
    private TextView tv_fh;
    private TextView tv_ld;
    private Context mContext;
    private String str_sy = "";
    private String str_lk = "";
    private String str_fh = "";
    /**
     * Sent as l_type in submit; it keeps "1" unless the spinner's listener replaces it with the
     * chosen type's type_value.
     */
    private String leave_type = "1";
    private ProgressDialog progressDialog;
    /**
     * Written by whichever worker thread last finished and read by the handler right after that
     * thread's message, so each message code assumes the matching request filled it.
     */
    private JSONObject jsonResult;
    /**
     * An empty value means no approver has been picked; saveData refuses to submit until the
     * approver dialog sets it.
     */
    private String pId = "";
    /**
     * Both date dialogs are created in initView and write the picked time into tv_lk or tv_fh
     * through startListener and endListener.
     */
    private DateTimeDialog DATE_START;
    private DateTimeDialog DATE_END;
    // 创建显示日期的 格式
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Filled only when the type request succeeds, in server order; spinner position i maps to
     * entry i.
     */
    private List<LeaveType> leaveTypeList = new ArrayList<LeaveType>();
    private Spinner spinner;
    /**
     * The database is opened readable in initView, used for approver lookups in onClick and closed
     * in onDestroy.
     */
    private DatabaseHelper localDatabaseHelper;
    private SQLiteDatabase localSQLiteDatabase;

    private ArrayAdapter<String> arr_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 没有标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_savecc);
        mContext = this;
        // initView is not called here; it waits until the leave types have loaded, so fields such
        // as tv_lk and spinner stay null until then.
        getType();
    }

    private void initView() {
        ib_back = (ImageButton) this.findViewById(R.id.back_btn);
        tv_save = (TextView) this.findViewById(R.id.tv_save);
        et_sy = (EditText) this.findViewById(R.id.et_sy);
        tv_lk = (TextView) this.findViewById(R.id.tv_lk);
        tv_fh = (TextView) this.findViewById(R.id.tv_fh);
        tv_ld = (TextView) this.findViewById(R.id.tv_ld);
        ib_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_lk.setOnClickListener(this);
        tv_fh.setOnClickListener(this);
        tv_ld.setOnClickListener(this);

        spinner = (Spinner) this.findViewById(R.id.spinner);

        List<String> typeName = new ArrayList<String>();
        for (int i = 0; i < leaveTypeList.size(); i++) {
            typeName.add(leaveTypeList.get(i).getType_name());
        }
        // The names keep leaveTypeList's order, so a spinner position is also an index into
        // leaveTypeList.
        String[] array = typeName.toArray(new String[leaveTypeList.size()]);
        //适配器
        arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arr_adapter);
        //添加事件Spinner事件监听
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, choosing the second spinner row takes index 1 of leaveTypeList and
                // stores its type_value.
                leave_type = leaveTypeList.get(position).getType_value();
            }
        });
        DATE_START = new DateTimeDialog(mContext, null, startListener);
        DATE_END = new DateTimeDialog(mContext, null, endListener);
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        // The handle stays open for the activity's lifetime so each approver dialog can query
        // without reopening it.
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
    }


    public void getType() {
        new Thread() {
            public void run() {
                try {
                    JSONObject arg = new JSONObject();
                    arg.put("type", "2");
                    // Runs off the main thread; message 2 is posted even if the call returns null,
                    // while any exception posts 3 instead.
                    jsonResult = HttpComm.getData("getLeaveTypeList", arg);
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * @描述：保存数据
     */
    private void saveData() {
        // The values are copied into fields so that the submit thread reads the same text that
        // passed the checks.
        str_sy = et_sy.getText().toString().trim();
        str_lk = tv_lk.getText().toString().trim();
        str_fh = tv_fh.getText().toString().trim();

        if (str_sy.equals("")) {
            Toast.makeText(SaveCCLeaderActivity.this, "请输入外出事由", Toast.LENGTH_SHORT).show();
            return;
        }
        // A time field that is empty or still shows its prompt text counts as not chosen.
        if ("".equals(str_lk) || "请点击选择离开时间".equals(str_lk)) {
            Toast.makeText(SaveCCLeaderActivity.this, "请选择离开时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(str_fh) || "请选择返回时间".equals(str_fh)) {
            Toast.makeText(SaveCCLeaderActivity.this, "请选择返回时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // The approver comes from the dialog in onClick, not from the text of tv_ld.
        if (pId.equals("")) {
            Toast.makeText(SaveCCLeaderActivity.this, "请选择审批领导", Toast.LENGTH_SHORT).show();
            return;
        }

        submit();
    }


    public void submit() {
        // The progress dialog is shown before the thread starts; the handler dismisses it when
        // code 1 or 4 arrives.
        buildProgressDialog();
        new Thread() {
            public void run() {
                try {
                    JSONObject user = new JSONObject();
                    user.put("userid", StaticParam.USER_ID);
                    user.put("depid", StaticParam.DEPT_ID);
                    user.put("title", str_sy);
                    user.put("start_time", str_lk);
                    user.put("end_time", str_fh);
                    user.put("l_type", leave_type);
                    user.put("ldid", pId);
                    // Any exception here, including a failed request, posts 4 so the spinner is
                    // dismissed and a failure dialog appears.
                    jsonResult = HttpComm.getData("addLeave", user);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendEmptyMessage(4);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs on the UI
     * thread where dialogs and views can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // Only errorCode 0 counts as success; confirming the dialog closes the
                    // activity.
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                        cancelProgressDialog();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        alertDialog.setTitle("提示").setMessage("申请成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                    } else if (jsonResult != null && jsonResult.getInt("errorCode") == 1222) {
                        cancelProgressDialog();

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        alertDialog.setTitle("提示").setMessage("当前部门没有部门领导，申请失败").setPositiveButton("确定", null).show();
                    } else if (jsonResult != null && jsonResult.getInt("errorCode") != 0) {
                        cancelProgressDialog();
                        String info = "申请失败";
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        alertDialog.setTitle("提示").setMessage(info)
                                .setPositiveButton("确定", null).show();

                    }
                } catch (JSONException e) {
                    // A response without an errorCode key ends up here; the spinner is dismissed
                    // but no message is shown.
                    cancelProgressDialog();
                    e.printStackTrace();
                }
            }


            if (msg.what == 2) {
                try {
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                        // Each entry must carry type_name, type_value and id; a missing key throws
                        // JSONException, leaving the entries parsed so far in the list and
                        // skipping initView.
                        JSONArray array = jsonResult.getJSONArray("result");
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject pJson = (JSONObject) array.get(j);

                            LeaveType person = new LeaveType();
                            person.setType_name(pJson.getString("type_name"));
                            person.setType_value(pJson.getString("type_value"));
                            person.setId(pJson.getInt("id"));
                            leaveTypeList.add(person);
                        }


                        // Views are bound only here, after every type is in leaveTypeList, so the
                        // spinner's adapter and listener see the complete list.
                        initView();

                    } else if (jsonResult != null && jsonResult.getInt("errorCode") != 0) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        alertDialog.setTitle("提示").setMessage("获取请假类型失败，请重试")
                                .setPositiveButton("确定", null).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                    alertDialog.setTitle("提示").setMessage("获取请假类型失败，请重试")
                            .setPositiveButton("确定", null).show();
                }
            }

            // Posted by getType when the request itself threw, so no type list was loaded.
            if (msg.what == 3) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle("提示").setMessage("获取请假类型失败，请重试")
                        .setPositiveButton("确定", null).show();
            }

            // Posted by submit when the request threw; the progress dialog shown by
            // buildProgressDialog has to be closed here as well.
            if (msg.what == 4) {
                cancelProgressDialog();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle("提示").setMessage("申请失败")
                        .setPositiveButton("确定", null).show();
            }
        }
    };

    DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {
        @Override
        public void onDateSet(Date date) {

            tv_lk.setText(mFormatter.format(date) + "");
        }

    };

    DateTimeDialog.MyOnDateSetListener endListener = new DateTimeDialog.MyOnDateSetListener() {
        @Override
        public void onDateSet(Date date) {

            tv_fh.setText(mFormatter.format(date) + "");
        }
    };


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
                // The start and end fields open their own DateTimeDialog instances, so each picked
                // time goes only to its own TextView.
                DATE_START.hideOrShow();
                break;

            case R.id.tv_fh:
                DATE_END.hideOrShow();
                break;

            case R.id.tv_ld:
                // Approvers are read from the local database for the department held in
                // StaticParam.JLD_DEPTID, not from the server.
                final List<PersonDao> ldList = localDatabaseHelper.queryPersonName(localSQLiteDatabase, StaticParam.JLD_DEPTID);
                // With no rows, a toast is shown and no dialog opens, so pId stays as it was.
                if (ldList.size() == 0) {
                    Toast.makeText(mContext, "暂无人员选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> ldName = new ArrayList<String>();
                for (int i = 0; i < ldList.size(); i++) {
                    ldName.add(ldList.get(i).getUserName());
                }
                String[] array = ldName.toArray(new String[ldList.size()]);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("选择审批领导")
                        .setSingleChoiceItems(array, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The id is stored for submit and the name is shown in tv_ld, so
                                // choosing again replaces both.
                                pId = ldList.get(which).getpID();
                                tv_ld.setText(ldList.get(which).getUserName());
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
        }

    }

    public void buildProgressDialog() {
        // One ProgressDialog is created on first use and reused, with its message and
        // non-cancelable state reset each time.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage("申请中");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database only opens in initView, so it may never have been opened if the types
        // failed to load.
        if (localSQLiteDatabase != null) {
            localSQLiteDatabase.close();
        }
    }
}
