/*
 * Collects a supply name, quantity and total value, then posts them to the server's "addSupply"
 * action together with the user and department ids, on a worker thread. The worker stores the
 * reply in jsonResult and sends a what=1 message. The handler picks a dialog based on errorCode,
 * and a non-cancelable progress dialog covers the request while it runs.
 */
package com.garbeno.yzfgwoa.activity.Supplies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.HttpComm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 耗材申请
 */
public class SaveSuppliesActivity extends Activity implements OnClickListener {
    private Context mContext;
    private ImageButton ib_back;
    private TextView tv_save;
    private View v_bottom;
    private EditText et_mc;
    private TextView et_sl, et_jz;

    /**
     * Filled by saveData on the main thread and then read by the worker thread started in submit.
     */
    private String str_mc = "";
    private String str_sl = "";
    private String str_jz = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_savesupplies);
        mContext = this;
        initView();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.back_btn);
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_mc = (EditText) findViewById(R.id.et_mc);
        et_sl = (TextView) findViewById(R.id.et_sl);
        et_jz = (TextView) findViewById(R.id.et_jz);
        v_bottom = findViewById(R.id.v_bottom);
        v_bottom.setVisibility(View.GONE);

        // 添加监听器
        ib_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    private void saveData() {
        str_mc = et_mc.getText().toString().trim();
        str_sl = et_sl.getText().toString().trim();
        str_jz = et_jz.getText().toString().trim();

        // Fields are checked in order. A field that is empty or still holds its prompt text counts
        // as missing, and the first missing one shows a toast and blocks submission.
        if ("".equals(str_mc) || "请输入耗材名称".equals(str_mc)) {
            Toast.makeText(this, "请输入耗材名称", Toast.LENGTH_SHORT).show();
        } else if ("".equals(str_sl) || "请输入耗材数量".equals(str_sl)) {
            Toast.makeText(this, "请输入耗材数量", Toast.LENGTH_SHORT).show();
        } else if ("".equals(str_jz) || "请输入总价值".equals(str_jz)) {
            Toast.makeText(this, "请输入总价值", Toast.LENGTH_SHORT).show();
        } else {
            submit();
        }

    }

    public void submit() {
        // The progress dialog is shown before the thread starts and cannot be cancelled, so the
        // save button cannot be pressed again while the request runs.
        buildProgressDialog();
        new Thread() {
            public void run() {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("userid", StaticParam.USER_ID);
                    obj.put("depid", StaticParam.DEPT_ID);
                    obj.put("supply", str_mc);
                    obj.put("supplynum", str_sl);
                    obj.put("supplyvalue", str_jz);
                    // Shared with the handler: written here on the worker thread and read in
                    // handleMessage once the message arrives.
                    jsonResult = HttpComm.getData("addSupply", obj);

                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    cancelProgressDialog();
                    e.printStackTrace();
                    // Clearing the reply and still sending what=1 routes every exception to the
                    // handler's generic failure dialog.
                    jsonResult = null;
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    private JSONObject jsonResult;
    /**
     * A "what" of 1 means the request returned and jsonResult holds its reply. A null reply
     * is shown as a failed application.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            try {
                // On success, pressing OK finishes this screen; the list screen then reloads in
                // its onResume and shows the new entry.
                if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                    cancelProgressDialog();
                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("申请成功")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    finish();
                                }
                            }).show();
                } else if (jsonResult != null && jsonResult.getInt("errorCode") == 1222) {
                    cancelProgressDialog();
                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("当前部门没有部门领导，申请失败")
                            .setPositiveButton("确定", null).show();
                } else if (jsonResult != null) {
                    if (jsonResult.getInt("errorCode") != 0) {
                        cancelProgressDialog();
                        String message = "申请失败";
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage(message)
                                .setPositiveButton("确定", null).show();
                    }
                } else {
                    cancelProgressDialog();
                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("申请失败")
                            .setPositiveButton("确定", null).show();
                }
            } catch (JSONException e) {
                cancelProgressDialog();
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.tv_save:
                saveData();

                break;
            default:
                break;
        }
    }

    private ProgressDialog progressDialog;

    public void buildProgressDialog() {
        // Created once and reused by later submissions; only the message and cancelable flag are
        // set again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage("申请中");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        // Dismisses only a dialog that is showing, so extra calls do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
