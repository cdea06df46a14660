/*
 * Collects a supply name, quantity and total value plus an approving leader, checks them, and
 * posts them to the server on a background thread. Tapping tv_ld fills a single-choice dialog from
 * the local database, and the choice sets pId. Tapping tv_save runs saveData, which checks the
 * fields and then calls submit. submit shows a progress dialog and starts a thread that calls
 * HttpComm.getData("addSupply"), stores the reply in jsonResult and signals the handler. The
 * handler runs on the UI thread, hides the progress dialog and shows a result dialog chosen by
 * errorCode. The database opened in initView stays open until onDestroy.
 */
package com.garbeno.yzfgwoa.activity.Supplies;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSuppliesLeaderActivity extends Activity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private Context mContext;
    private ImageButton ib_back;
    private TextView tv_save;
    private EditText et_mc;
    private TextView et_sl;
    private TextView et_jz;
    private LinearLayout ll_leader;
    private TextView tv_ld;
    /**
     * Shared between the worker thread, which writes it before sending the message, and the
     * handler, which reads it after the message arrives.
     */
    private JSONObject jsonResult;

    /**
     * Opened once in initView and kept open so each leader-picker tap can query it; closed in
     * onDestroy.
     */
    private SQLiteDatabase localSQLiteDatabase;
    private DatabaseHelper localDatabaseHelper;

    private String str_mc = "";
    private String str_sl = "";
    private String str_jz = "";
    /**
     * Stays empty until a leader is picked in the tv_ld dialog, so saveData refuses to submit
     * before that.
     */
    private String pId = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_savesupplies);
        mContext = this;
        initView();
    }

    @Override
    protected void onDestroy() {
        if (localSQLiteDatabase != null) {
            localSQLiteDatabase.close();
        }
        super.onDestroy();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.back_btn);
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_mc = (EditText) findViewById(R.id.et_mc);
        et_sl = (TextView) findViewById(R.id.et_sl);
        et_jz = (TextView) findViewById(R.id.et_jz);
        ll_leader = (LinearLayout) findViewById(R.id.ll_leader);
        tv_ld = (TextView) findViewById(R.id.tv_ld);
        ll_leader.setVisibility(View.VISIBLE);
        ib_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_ld.setOnClickListener(this);
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        // A readable handle is enough here because this screen only runs queryPersonName against
        // it.
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
    }

    private void saveData() {
        // Values are copied into fields because the submit thread reads them later instead of
        // touching the views off the UI thread.
        str_mc = et_mc.getText().toString().trim();
        str_sl = et_sl.getText().toString().trim();
        str_jz = et_jz.getText().toString().trim();

        // Each field fails when it is empty after trim or equals the same text its toast shows.
        // Checks run in order name, quantity, value, leader, so only the first failure is
        // reported.
        if ("".equals(str_mc) || "请输入耗材名称".equals(str_mc)) {
            Toast.makeText(SaveSuppliesLeaderActivity.this, "请输入耗材名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(str_sl) || "请输入耗材数量".equals(str_sl)) {
            Toast.makeText(SaveSuppliesLeaderActivity.this, "请输入耗材数量", Toast.LENGTH_SHORT).show();

            return;
        }
        if ("".equals(str_jz) || "请输入总价值".equals(str_jz)) {
            Toast.makeText(SaveSuppliesLeaderActivity.this, "请输入总价值", Toast.LENGTH_SHORT).show();
            return;
        }

        if (pId.equals("")) {
            Toast.makeText(SaveSuppliesLeaderActivity.this, "请选择审批领导", Toast.LENGTH_SHORT).show();
            return;
        }

        submit();
    }

    public void submit() {
        // Shown before the thread starts and not cancelable; every handler branch dismisses it.
        buildProgressDialog();
        new Thread() {
            public void run() {
                try {
                    JSONObject parmsJson = new JSONObject();
                    parmsJson.put("userid", StaticParam.USER_ID);
                    parmsJson.put("depid", StaticParam.DEPT_ID);
                    parmsJson.put("supply", str_mc);
                    parmsJson.put("supplynum", str_sl);
                    parmsJson.put("supplyvalue", str_jz);
                    parmsJson.put("ldid", pId);
                    // The network call runs here, off the UI thread.
                    jsonResult = HttpComm.getData("addSupply", parmsJson);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Nulling the result sends the handler to its generic failure branch, so any
                    // exception still dismisses the progress dialog.
                    jsonResult = null;
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created in a field initializer on the UI thread, so handleMessage runs there and may touch
     * dialogs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                try {
                    // errorCode 0 shows a success dialog whose button finishes the activity, 1222
                    // shows a no-department-leader message, and any other code shows a generic
                    // failure. If the key is missing, getInt throws and the catch only hides the
                    // progress dialog.
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                        cancelProgressDialog();
                        new AlertDialog.Builder(mContext).setTitle("提示")
                                .setMessage("申请成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        finish();
                                    }
                                }).show();
                    } else if (jsonResult != null
                            && jsonResult.getInt("errorCode") == 1222) {
                        cancelProgressDialog();
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("当前部门没有部门领导，申请失败")
                                .setPositiveButton("确定", null).show();
                    } else {
                        cancelProgressDialog();
                        final String errorInfo = "申请失败";
                        new AlertDialog.Builder(mContext).setTitle("提示")
                                .setMessage(errorInfo)
                                .setPositiveButton("确定", null).show();
                    }
                } catch (JSONException e) {
                    cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        }

        ;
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
            case R.id.tv_ld:
                // Lists the people stored for StaticParam.JLD_DEPTID; an empty result shows a
                // toast and opens no dialog.
                final List<PersonDao> personList = localDatabaseHelper
                        .queryPersonName(localSQLiteDatabase, StaticParam.JLD_DEPTID);
                if (personList.size() == 0) {
                    Toast.makeText(mContext, "暂无人员选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> temp = new ArrayList<String>();
                for (int i = 0; i < personList.size(); i++) {
                    temp.add(personList.get(i).getUserName());
                }
                // The names array is index-aligned with personList, so the dialog's which index
                // maps straight back to a PersonDao.
                String[] people = temp.toArray(new String[temp.size()]);
                new AlertDialog.Builder(mContext)
                        .setTitle("选择审批领导")
                        .setSingleChoiceItems(people, -1,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Picking row 2, for example, sets pId to
                                        // personList.get(2)'s id and shows that person's name on
                                        // tv_ld.
                                        pId = (personList.get(which)).getpID();
                                        tv_ld.setText(personList.get(which)
                                                .getUserName());
                                        dialog.dismiss();
                                    }
                                }).create().show();
                break;
        }
    }

    /**
     * 开启进度条
     */
    public void buildProgressDialog() {
        // Built lazily on first use and reused; only the message and cancelable flag are reset on
        // each call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage("申请中");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 取消进度条
     */
    public void cancelProgressDialog() {
        // The isShowing guard makes this harmless when called twice or before any dialog exists.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
