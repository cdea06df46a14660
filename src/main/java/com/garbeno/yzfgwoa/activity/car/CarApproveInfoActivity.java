/*
 * Shows one car-use request for approval, loads its details from the server, and submits the
 * current user's decision back. onCreate binds every view in initView before getDate starts the
 * async "toCarInfo" request, because the response callback writes into those views. That callback
 * fills the request fields, the approval history and the attachment lists, then calls setBaseInfo,
 * which sets step from the user's role and from ids in the response. Step, status, is_sms, pId and
 * the added car rows in data all drive the checks and the payload that submit sends to
 * "doCarExamine".
 */
package com.garbeno.yzfgwoa.activity.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.car.AddCarPersonAdapter;
import com.garbeno.yzfgwoa.adapter.car.CarAttachAdapter;
import com.garbeno.yzfgwoa.adapter.leave.LeaveInfoApproveAdapter;
import com.garbeno.yzfgwoa.bean.CarAttach;
import com.garbeno.yzfgwoa.bean.CarInfo;
import com.garbeno.yzfgwoa.bean.CarPerson;
import com.garbeno.yzfgwoa.bean.LeaveInfoApprove;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.utils.RetrofitUtil;
import com.garbeno.yzfgwoa.utils.ToastUtil;
import com.garbeno.yzfgwoa.view.CommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the state shared by the listeners and the two network callbacks. Fields set by one
 * handler, such as pId or status, are read later by the submit handler.
 */
public class CarApproveInfoActivity extends Activity {
    private Context mContext;
    private KProgressHUD hud;
    private ProgressDialog progressDialog;
    /**
     * Both come from the launching Intent's extras. leaveId selects the request to load and is
     * also sent back as "leave_id", while id is sent as "id".
     */
    private int id;
    private int leaveId;
    private ImageButton back_btn;
    private LinearLayout jsy_info, ll_clxx, ll_shxx;
    private RelativeLayout rl_name, ty1, ty3,ll_select_person;
    private LinearLayout ty2;
    private EditText et_jsy, et_cph, et_jsyhm, et_content;
    private RadioGroup rg_state, rg_fsdx;
    private RadioButton rb_ag, rb_dg;
    private Button btn_chose, btn_submit, addbtn,btn_select_person;
    private CommonListView cListView,listView,lv_attach;
    private LeaveInfoApproveAdapter mAdapter;
    private AddCarPersonAdapter adapter;
    private CarAttachAdapter carAttachAdapter;
    private TextView tv_name, tv_date, tv_reason, tv_remark, tv_leader, tv_address,
            tv_driver, tv_examine, tv_examineOpinion, tv_is_sms, tv_phone, tv_car_num,
            tv_driver1,tv_select_person;
    /**
     * pId stays empty until a leader is picked, and the step-1 submit check relies on that.
     * clglyID and shzrId are set from the response and compared with StaticParam.USER_ID in
     * setBaseInfo.
     */
    private String pId = "",clglyID,shzrId;
    /**
     * status is 2 for agree and 3 for disagree, and it starts at 2. is_sms is 1 for yes and 0 for
     * no.
     */
    private int status = 2, is_sms = 0;
    private List<LeaveInfoApprove> mData = new ArrayList<LeaveInfoApprove>();
    private List<CarAttach> attachList = new ArrayList<CarAttach>();
    private CarInfo carInfo;
    /**
     * Raised by the add button and lowered by the row-remove callback, so it tracks the number of
     * rows in data. For example, two adds and one remove leave it at 1.
     */
    private int count = 0;
    private String str = "";
    private ArrayList<CarPerson> data = new ArrayList<>();
    private int step = 1;//审批环节,由setBaseInfo根据当前用户确定
    private DatabaseHelper localDatabaseHelper;
    private SQLiteDatabase localSQLiteDatabase;
    /**
     * Department id from the response. setBaseInfo checks the current user against it in the local
     * database.
     */
    private String fgldDeptId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_carapprove_info);
        // getExtras() must be non-null here. If a key is missing, getInt gives 0.
        id = getIntent().getExtras().getInt("id");
        leaveId = getIntent().getExtras().getInt("leaveId");
        mContext = this;
        // The HUD is created before initView and shown before getDate. Both getDate callbacks
        // dismiss it.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        initView();
        hud.show();
        getDate();
    }

    /**
     * Binds the views and attaches every listener. It must run before getDate because the response
     * handler uses these fields.
     */
    private void initView() {
        //审批信息
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_leader = (TextView) findViewById(R.id.tv_leader);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_driver = (TextView) findViewById(R.id.tv_driver);
        et_content = (EditText) findViewById(R.id.et_content);

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加车辆信息
        ty1 = (RelativeLayout) findViewById(R.id.ty1);
        ty2 = (LinearLayout) findViewById(R.id.ty2);
        ty3 = (RelativeLayout) findViewById(R.id.ty3);

        et_jsy = (EditText) findViewById(R.id.et_jsy);
        et_cph = (EditText) findViewById(R.id.et_cph);
        et_jsyhm = (EditText) findViewById(R.id.et_jsyhm);
        addbtn = (Button) findViewById(R.id.btn_add);
        jsy_info = (LinearLayout) findViewById(R.id.jsy_info);

        //显示已添加的车辆信息
        listView = (CommonListView) findViewById(R.id.listView);
        // The remove callback takes the row position from the adapter. It drops that row and
        // lowers count so count keeps matching data.size().
        adapter = new AddCarPersonAdapter(CarApproveInfoActivity.this, data, new CarRemoveListener() {
            //删除Person项
            @Override
            public void removeCar(int position) {
                data.remove(position);
                adapter.notifyDataSetChanged();
                count--;
            }
        });
        listView.setAdapter(adapter);
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将数据包装到CarPerson对象中
                String carName = et_jsy.getText().toString().trim();
                String number = et_cph.getText().toString().trim();
                String phone = et_jsyhm.getText().toString().trim();
                CarPerson carPerson = new CarPerson(carName, number, phone);
                // 添加到List集合中
                data.add(carPerson);
                adapter.notifyDataSetChanged();
                et_jsy.setText("");
                et_cph.setText("");
                et_jsyhm.setText("");
                Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                // count tracks the added rows. The submit check uses it to decide whether the edit
                // fields must be filled in.
                count++;
            }
        });

        //审批详情
        ll_shxx = (LinearLayout) findViewById(R.id.ll_shxx);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_car_num = (TextView) findViewById(R.id.tv_car_num);
        tv_driver1 = (TextView) findViewById(R.id.tv_driver1);
        cListView = (CommonListView) findViewById(R.id.cListView);
        mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
        cListView.setAdapter(mAdapter);
        //车辆附件
        lv_attach = (CommonListView) findViewById(R.id.lv_attach);
        carAttachAdapter = new CarAttachAdapter(mContext, attachList);
        lv_attach.setAdapter(carAttachAdapter);

        //审批状态
        rg_state = (RadioGroup) findViewById(R.id.rg_state);
        // Choosing agree at step 1 reveals the leader picker, and at step 4 it reveals the car
        // entry rows. Choosing disagree always reveals the picker and hides the car rows, so the
        // visible inputs follow the current step and decision.
        rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                if (i == R.id.rb_ag) {
                    status = 2;
                    if (step == 1){
                        ll_select_person.setVisibility(View.VISIBLE);
                    }else if (step ==4){
                        ty1.setVisibility(View.VISIBLE);
                        ty2.setVisibility(View.VISIBLE);
                        ty3.setVisibility(View.VISIBLE);
                    }
                }
                if (i == R.id.rb_dg) {
                    status = 3;
                    ll_select_person.setVisibility(View.VISIBLE);
                    ty1.setVisibility(View.GONE);
                    ty2.setVisibility(View.GONE);
                    ty3.setVisibility(View.GONE);
                }
            }
        });
        //发送短信
        rg_fsdx = (RadioGroup) findViewById(R.id.rg_fsdx);
        // Only the step-4 payload sends is_sms.
        rg_fsdx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                if (i == R.id.rb_y) {
                    is_sms = 1;
                }
                if (i == R.id.rb_n) {
                    is_sms = 0;
                }
            }
        });
        //选择审批领导
        ll_select_person = (RelativeLayout)findViewById(R.id.rl_select_person);
        tv_select_person = (TextView)findViewById(R.id.tv_select_person);
        btn_select_person = (Button)findViewById(R.id.btn_select_person);
        // Lists the people of StaticParam.JLD_DEPTID from the local database and opens it first if
        // needed. An empty result shows a toast and returns without a dialog.
        btn_select_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatabase();
                final List<PersonDao> personList = localDatabaseHelper.queryPersonName(localSQLiteDatabase, StaticParam.JLD_DEPTID);
                if (personList.size() == 0) {
                    Toast.makeText(mContext, "暂无人员选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> pName = new ArrayList<>();
                for (int j = 0; j < personList.size(); ++j) {
                    pName.add(personList.get(j).getUserName());//显示姓名
                }
                //转换为数组
                final String[] str = pName.toArray(new String[pName.size()]);
                //创建对话框建造者
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                //设置标题
                builder.setTitle("选择审批领导");
                //设置单选按钮
                builder.setSingleChoiceItems(str, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pId=personList.get(which).getpID();//选中的项pid
                        //显示选中文本
                        tv_select_person.setText(personList.get(which).getUserName());
                        dialog.dismiss();
                    }
                });
                //创建对话框
                AlertDialog dialog = builder.create();
                //显示对话框
                dialog.show();
            }
        });
        ll_clxx = (LinearLayout) findViewById(R.id.ll_clxx);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        // The checks run in order and stop at the first failure: opinion text first, then a chosen
        // leader at step 1, then the three car fields at step 4.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Toast.makeText(mContext, "请填写审批意见", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (step==1&&pId.equals("")) {
                    Toast.makeText(mContext, "请选择审批领导", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The three edit fields are required only at step 4 and only while count is 0,
                // meaning no added row remains.
                if (step==4&&count == 0) {
                    if (TextUtils.isEmpty(et_jsy.getText().toString().trim())){
                        Toast.makeText(mContext, "请填写驾驶员", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(et_cph.getText().toString().trim())){
                        Toast.makeText(mContext, "请填写车牌号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(et_jsyhm.getText().toString().trim())){
                        Toast.makeText(mContext, "请填写驾驶员的联系号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The progress dialog is shown before submit starts. Every path in submit, whether
                // it succeeds, fails or throws, closes it again.
                buildProgressDialog();
                submit();

            }
        });
    }

    //获取车辆审批详情
    private void getDate() {
        final JSONObject params=new JSONObject();
        try{
            params.put("id",leaveId);
        }catch (Exception e){
            // A failure building params returns without a request, so nothing dismisses the HUD
            // shown in onCreate.
            return;
        }
        Call<String> call=RetrofitUtil.init(params,"toCarInfo");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissing the HUD first means it is hidden on every path in this handler,
                // including the catch.
                hud.dismiss();
                try{
                    // A null body throws here. The catch turns that, and any missing JSON key,
                    // into the same error toast.
                    JSONObject json=new JSONObject(response.body().toString());
                    int errorCode=json.getInt("errorCode");
                    if(errorCode==0){
                        Gson gson=new Gson();
                        // These three ids must be assigned before setBaseInfo runs, because it
                        // compares them with the current user.
                        clglyID=json.getJSONObject("result").getString("clglyID");
                        shzrId=json.getJSONObject("result").getString("shzrId");
                        fgldDeptId=json.getJSONObject("result").getString("fgldDeptId");
                        carInfo=gson.fromJson(json.getJSONObject("result").getJSONObject("examine").toString(),CarInfo.class);
                        setBaseInfo();
                        List<LeaveInfoApprove> list=gson.fromJson(json.getJSONObject("result").getJSONArray("examineList").toString(),new TypeToken<List<LeaveInfoApprove>>(){}.getType());
                        // An empty history list leaves mData unchanged. On the first load that
                        // means the list stays empty.
                        if (list.size()!=0){
                            mData.clear();
                            mData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                        // Attachments sit inside the "examine" object, not next to "examineList".
                        // A missing "attList" throws and reaches the catch.
                        List<CarAttach> carList=gson.fromJson(json.getJSONObject("result").getJSONObject("examine").getJSONArray("attList").toString(),new TypeToken<List<CarAttach>>(){}.getType());
                        if (carList.size()!=0){
                            attachList.clear();
                            attachList.addAll(carList);
                            carAttachAdapter.notifyDataSetChanged();
                        }
                    }else{
                        ToastUtil.show(mContext, "错误");
                    }
                }catch (Exception e){
                    ToastUtil.show(mContext, "错误");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hud.dismiss();
                ToastUtil.show(mContext, "错误");
            }
        });

    }

    //审批提交
    private void submit() {
        final JSONObject json = new JSONObject();
        String cllx = "";
        String cph = "";
        String carPhone = "";
        try {
            // The car fields are sent only at step 4. They are built from the added rows in data,
            // or, when none was added, from the edit fields that the check made the user fill.
            if (step ==4){
                // Works on a copy, so adding the typed-in row does not change data or the
                // adapter's rows.
                List<CarPerson> cars = new ArrayList<CarPerson>(data);
                if (count == 0) {
                    cars.add(new CarPerson(et_jsy.getText().toString().trim(), et_cph.getText().toString().trim(), et_jsyhm.getText().toString().trim()));
                }
                // Each value gets a trailing comma. For example, rows (A,1,p) and (B,2,q) send
                // driver "A,B,", car_num "1,2," and phone "p,q,".
                for (int i = 0; i < cars.size(); i++) {
                    cllx += cars.get(i).getCarName() + ",";
                    cph += cars.get(i).getNumber() + ",";
                    carPhone += cars.get(i).getPhone() + ",";
                }
                json.put("driver", cllx);
                json.put("is_sms", is_sms);
                json.put("car_num", cph);
                json.put("phone", carPhone);
            }
            // These fields are sent at every step. user_id carries pId, which stays "" unless a
            // leader was picked.
            json.put("id", id);
            json.put("leave_id", leaveId);
            json.put("user_id", pId);
            json.put("userid", StaticParam.USER_ID);
            json.put("status", status);
            json.put("depid", StaticParam.DEPT_ID);
            json.put("examine_content", et_content.getText().toString().trim());
        } catch (Exception e) {
            // A JSON build failure closes the dialog and stops before any request is made.
            cancelProgressDialog();
            ToastUtil.show(mContext, "处理失败");
            return;
        }
        Call<String> call = RetrofitUtil.init(json, "doCarExamine");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body().toString());
                    // Closing the dialog before checking the code means it is gone on both
                    // outcomes. The second call on the failure branch has no effect because
                    // cancelProgressDialog checks isShowing.
                    cancelProgressDialog();
                    if (null != json && json.getInt("errorCode") == 0) {
                        // On success the activity finishes only after the user confirms the
                        // dialog.
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("处理成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                    } else {
                        cancelProgressDialog();
                        ToastUtil.show(mContext, "处理失败");
                    }
                } catch (Exception e) {
                    cancelProgressDialog();
                    ToastUtil.show(mContext, "处理失败");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelProgressDialog();
                ToastUtil.show(mContext, "处理失败");
            }
        });
    }

    /**
     * Fills the request fields and decides step. The checks run in a fixed order and each match
     * overwrites the previous one, so the last match wins. For example, a user whose id equals
     * both shzrId and clglyID ends at step 4. If nothing matches, step keeps its current value,
     * which starts at 1.
     */
    private void setBaseInfo() {
        tv_name.setText(carInfo.getUser_name());
        tv_reason.setText(carInfo.getUsereason());
        tv_date.setText(carInfo.getUsedate());
        tv_remark.setText(carInfo.getUseroute());
        tv_address.setText(carInfo.getAddress());
        tv_driver.setText(carInfo.getPassenger());

        // The issued car details are shown only when the request status is 2.
        if (carInfo.getStatus() == 2) {
            ll_shxx.setVisibility(View.VISIBLE);
            tv_phone.setText(carInfo.getPhone());
            tv_car_num.setText(carInfo.getCar_num());
            tv_driver1.setText(carInfo.getDriver());
        }
        // indexOf matches the role text anywhere inside USER_ROLE, not only as the whole value.
        if (StaticParam.USER_ROLE.indexOf("部门主管")>-1){
            step = 1;
            ll_select_person.setVisibility(View.VISIBLE);
        }
        // The leader picker also reads localDatabaseHelper and localSQLiteDatabase; whichever runs
        // first opens them.
        openDatabase();
        // A result of 1 from the department lookup moves the user to step 2. Later checks can
        // still override it.
        if (localDatabaseHelper.queryIsInDept(localSQLiteDatabase,fgldDeptId,StaticParam.USER_ID)==1){
            step =2;
        }
        if (shzrId.equals(StaticParam.USER_ID)){
            step = 3;
        }
        if (clglyID.equals(StaticParam.USER_ID)){
            step = 4;
            // The car section is revealed only for the user whose id matches clglyID.
            ll_clxx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the helper and a readable database once and reuses them for the rest of the
     * activity. The null check on the helper stops later calls from opening a second connection.
     */
    private void openDatabase() {
        if (localDatabaseHelper == null) {
            localDatabaseHelper = new DatabaseHelper(this.getApplicationContext());
            localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        }
    }

    @Override
    protected void onDestroy() {
        // The database is closed only if one of the callers opened it.
        if (localSQLiteDatabase != null) {
            localSQLiteDatabase.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 2 together with resultCode 4 is handled. It takes the leader's pid and
        // name from the result extras.
        if (requestCode == 2 && resultCode == 4) {
            pId = data.getStringExtra("Pid");
            tv_leader.setText(data.getStringExtra("name"));
        }
    }

    /**
     * Keeps one dialog and reuses it on later submits. setCancelable(false) stops the user from
     * dismissing it while the request runs.
     */
    public void buildProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage("处理中");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The isShowing guard lets every callback path call this without checking the dialog's state
     * first.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
