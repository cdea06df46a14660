/*
 * Shows one document's header and its main-text attachments, with a form for acting on it: picking
 * recipients, writing an opinion and sending a routing or reading action to the server. initView
 * decides which form rows are visible and what the radio buttons mean, using the document type and
 * other intent extras together with the role and user ID held in StaticParam. Picker screens and
 * dialogs fill _uids, doc_ff_name, deptIds and dept_names. doc_save hands these to doDocZb or
 * doDocYb, which run on a worker thread, store the reply in jsonResult and post a result code to
 * mHandler on the main thread. For the 委领导 role, a second path downloads a handwriting file, opens
 * it in an external editor and, when the editor returns, uploads it Base64-encoded through
 * Retrofit.
 */
package com.garbeno.yzfgwoa.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.DocAttachAdapter;
import com.garbeno.yzfgwoa.bean.DeptDao;
import com.garbeno.yzfgwoa.bean.DocAttachmentDao;
import com.garbeno.yzfgwoa.bean.GroupDao;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.OpenCustom;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.data.Api;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.person.PersonDeptListActivity;
import com.garbeno.yzfgwoa.person.PersonGroupListActivity;
import com.garbeno.yzfgwoa.person.selectAll.SelectPersonsAct;
import com.garbeno.yzfgwoa.utils.FileUtils;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.CustomTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class FragmentActivity1 extends FragmentActivity implements
        View.OnClickListener {

    /**
     * Created once in onCreate together with the readable database below. Every local lookup in
     * this class (people, groups, departments) goes through this pair, apart from one extra helper
     * that the 分发 branch builds.
     */
    private DatabaseHelper localDatabaseHelper;
	private SQLiteDatabase localSQLiteDatabase;

	/**
	 * Row index chosen in selectPersonLd's single-choice dialog; read when the dialog is
	 * confirmed.
	 */
	private int selecNum;
	/**
	 * All but strURL come from intent extras in onCreate. strURL is set just before downFile and
	 * read by the download thread.
	 */
	private String docNO,content,getDsAndDbList, strURL, gwBodyPath, gwBodyPrefix, pubDept, title, time, ybid, dbType, docuID,
			type, hwmID, actionName;
	private EditText et_ybyj;
	private RadioGroup mRg;
	private RadioButton doc_radio1, doc_radio2, doc_radio3, doc_radio4, doc_radio5;//判断环节是否为批示、分发、转办

	/**
	 * Radio buttons carry different labels depending on type, and onCheckedChanged reads the label
	 * back to decide s_type.
	 */
	private LinearLayout operation;
	private RelativeLayout rl_ryxz, rl_ryxz_dept, rl_nbyj, rl_write, rl_favourite;
	private TextView listview_nulltext, tv_clean_dept, tv_clean, doc_tv_name, doc_tv_name_dept, doc_tv_ryxz, doc_title, doc_no, doc_pubDept,
			doc_pubTime, doc_putNbyj, doc_tv_ybyj, doc_bt_ryxz, tv_favourite;
	private CustomTextView c_tv;
	private Button  doc_ld, doc_bt_ryxz_dept;
	private WebView wv_doc;
	ListView attachListView;
	private KProgressHUD hud;

    private Context mContext;
	private String writeId, writePath;
	private TextView doc_save;
	private RelativeLayout mIBDocFileType;
	private Drawable favourite_checked,favourite_unchecked;
	private TextView mIBfavorite;//收藏按钮
	/**
	 * One fixed ID, so each progress, completion or failure update replaces the same notification
	 * rather than adding a new one.
	 */
	private static final int NOTIFY_DOWN_ID = 1;
	private NotificationManager downNotificationManager = null;
	private Notification downNotification = null;
	private File downFullDir = null;
	private File downFullFile = null;
	/**
	 * Subfolder under external storage. It is used only when that storage is mounted; otherwise
	 * the app's files directory is used.
	 */
	private String downDir = "czjoa/document";
	private String downErrorMsg = "", downName = "";
	private Intent downIntent = null;
	private PendingIntent downPendingIntent = null;

	/**
	 * Set and cleared by the download thread. downFile starts no new thread while it is true.
	 */
	private boolean is_downing = false;

	/**
	 * Shared by the three request threads. mHandler reads whichever reply was stored last before
	 * its message arrives.
	 */
	private JSONObject jsonResult;
	/**
	 * Action code written by the radio listener (1, 2 or 3) and sent as "type" by doDocZb.
	 */
	int mYblx = 1;

	/**
	 * _uids is the recipient ID string sent as blruserid. selectPerson appends "depID_pID,"
	 * entries, selectPersonLd replaces it with one bare pID, and onActivityResult replaces it with
	 * the picker's UIDS. s_type holds the chosen action name; it is sent as actionName and selects
	 * the doc_bt_ryxz branch.
	 */
	private String _uids = "", ybyj_str = "",s_type="";
	/**
	 * "1" means favourite. onClick flips it before the request, so the handler draws the new
	 * state.
	 */
	String isFavorite = "";
	private List<GroupDao> groupList = new ArrayList<GroupDao>();
	private List<DeptDao> deptList = new ArrayList<DeptDao>();
	private List<PersonDao> personList = new ArrayList<PersonDao>();
	private List<String> bmksList;
	private String doc_ff_name = "";
	/**
	 * Nothing in this class changes it, so doDocYb always sends 2.
	 */
	private int isReturn = 2;
	/**
	 * Set to 1 for the handwriting download, which makes downHandler open the editor instead of a
	 * file viewer.
	 */
	private int downType =0;
	/**
	 * Holds only attachments whose title contains "(正文)"; onCreate fills it and the list adapter
	 * shows it.
	 */
	private List<DocAttachmentDao> attachList=new ArrayList<DocAttachmentDao>();
	private List<DocAttachmentDao> attachListNo=new ArrayList<DocAttachmentDao>();

	/**
	 * Comma-terminated department IDs built by selectGroups and sent as bldepid. tv_clean_dept
	 * resets it to empty.
	 */
	private String deptIds="";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 4: // 转办/驳回
				try {
					// errorCode 0 is success, and finishing closes this screen. A null reply or
					// any other code shows the failure dialog, and the screen stays open.
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						Toast.makeText(FragmentActivity1.this, "转办成功", Toast.LENGTH_SHORT).show();
						FragmentActivity1.this.finish();
					} else {
						new AlertDialog.Builder(FragmentActivity1.this)
								.setMessage("信息详情加载失败，请确保网络、服务正常！")
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 5: // 阅办
				try {
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						Toast.makeText(FragmentActivity1.this, "阅办成功", Toast.LENGTH_SHORT).show();
						FragmentActivity1.this.finish();
					} else {
						new AlertDialog.Builder(FragmentActivity1.this)
								.setMessage("信息详情加载失败，请确保网络、服务正常！")
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 不跳出，继续执行收藏状态的刷新
			case 6: // 是否收藏
				try {
					// The label follows isFavorite, which onClick already flipped before sending
					// the request.
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						if (isFavorite.equals("1")) {
							mIBfavorite.setCompoundDrawables(favourite_checked, null, null, null);
							mIBfavorite.setText("已收藏");
						} else {
							mIBfavorite.setCompoundDrawables(favourite_unchecked, null, null, null);
							mIBfavorite.setText("收藏");
						}

					} else {
						new AlertDialog.Builder(FragmentActivity1.this)
								.setMessage("信息详情加载失败，请确保网络、服务正常！")
								.show();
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
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.doctab_write_info);
        mContext = FragmentActivity1.this;
		Bundle bundle = this.getIntent().getExtras();
		title = bundle.getString("title");
		docNO = bundle.getString("docNO");
		pubDept = bundle.getString("pubDept");
		time = bundle.getString("pubTime");
		docuID = bundle.getString("docuID");
		content = "\n"+bundle.getString("content");
		dbType = bundle.getString("dbType");
		type = bundle.getString("type");
		isFavorite = bundle.getString("isFavorite");
		gwBodyPath = bundle.getString("gwBodyPath");
		gwBodyPrefix = bundle.getString("gwBodyPrefix");
		ybid = bundle.getString("ybid");
		writeId = bundle.getString("writeId");
		writePath = bundle.getString("writePath");
		getDsAndDbList=bundle.getString("getDsAndDbList");
		// The text "null" is treated as "no opinion" in initView.
		doc_nbyj = bundle.getString("nbyj");
		hwmID = bundle.getString("hwmID");
		actionName = bundle.getString("actionName");


		hud = KProgressHUD.create(FragmentActivity1.this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

		localDatabaseHelper = new DatabaseHelper(getApplicationContext());
		localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();

		//附件列表展示

		this.getIntent().getExtras();
		// The "ret" extra must be an ArrayList of DocAttachmentDao. A missing extra fails at
		// size().
		ArrayList<DocAttachmentDao> attachments =(ArrayList<DocAttachmentDao>)getIntent().getSerializableExtra("ret");
		for(int i=0; i< attachments.size(); i++) {
			   DocAttachmentDao  docAttach= attachments.get(i);
			 // Keeps only main-text entries. For example, a title containing "(正文)" is kept and
			 // any other attachment is dropped.
			 if (docAttach.getAttachtitle().contains("(正文)")) {
				 attachList.add(docAttach);
			 }
		}
		attachListView = (ListView)findViewById(R.id.lv_attachment);
		listview_nulltext = (TextView)findViewById(R.id.listview_nulltext);
		DocAttachAdapter docAttachAdapter = new DocAttachAdapter(this,attachList);
		attachListView.setAdapter(docAttachAdapter);
		// An empty filtered list shows the placeholder text instead of the list.
		if(attachList.size()==0){
			listview_nulltext.setVisibility(View.VISIBLE);
		}else {
			listview_nulltext.setVisibility(View.GONE);
		}

		// initView must run first, because loadData writes into the TextViews that initView looks
		// up.
		initView();
		loadData();
	}

	/**
	 * The visibility blocks run in order and a later block overrides an earlier one. For example,
	 * the 部门成员 block hides rl_ryxz even if a type block above showed it, and the 待转公文 block can
	 * still change the radios afterwards.
	 */
	private void initView() {
		favourite_checked = getResources().getDrawable(R.drawable.ic_favorite_checked);
		favourite_unchecked = getResources().getDrawable(R.drawable.ic_favorite_unchecked);
		// setCompoundDrawables draws a drawable only if its bounds are set, so each drawable gets
		// its minimum size here.
		favourite_checked.setBounds(0, 0, favourite_checked.getMinimumWidth(), favourite_checked.getMinimumHeight());
		favourite_unchecked.setBounds(0, 0, favourite_unchecked.getMinimumWidth(), favourite_unchecked.getMinimumHeight());
		// 意见
		et_ybyj = (EditText) findViewById(R.id.doc_et_input);
		// 下一步
		doc_bt_ryxz = (TextView)findViewById(R.id.doc_bt_ryxz);
		doc_save = (TextView) findViewById(R.id.doc_save);

		doc_tv_name = (TextView) findViewById(R.id.doc_tv_name);

		// 文件头信息
		doc_title = (TextView) findViewById(R.id.doc_title);
		doc_no = (TextView) findViewById(R.id.doc_no);
		doc_pubDept = (TextView) findViewById(R.id.doc_pubDept);
		doc_pubTime = (TextView) findViewById(R.id.doc_pubTime);
		c_tv = (CustomTextView) findViewById(R.id.doc_collapse_tv);
		// 下载
		mIBDocFileType = (RelativeLayout) findViewById(R.id.rl_download);

		// 清空
		tv_clean = (TextView) findViewById(R.id.tv_clean);
		//内部意见
		doc_putNbyj = (TextView) findViewById(R.id.doc_nbyj);
		//意见
		doc_tv_ybyj = (TextView) findViewById(R.id.doc_tv_ybyj);
		// 意见类型
		doc_radio1 = (RadioButton) findViewById(R.id.doc_radio1);
		doc_radio2 = (RadioButton) findViewById(R.id.doc_radio2);
		doc_radio3 = (RadioButton) findViewById(R.id.doc_radio3);
		doc_radio4 = (RadioButton) findViewById(R.id.doc_radio4);
		doc_radio5 = (RadioButton) findViewById(R.id.doc_radio5);
		// The opinion-type row starts hidden; the role and type blocks below may show it again.
		findViewById(R.id.rl_yblx).setVisibility(View.GONE);

		// 分发
		// 人员向下
		rl_ryxz_dept = (RelativeLayout) findViewById(R.id.rl_ryxz_dept);
		doc_bt_ryxz_dept = (Button) findViewById(R.id.doc_bt_ryxz_dept);


		if (StaticParam.USER_ROLE.equals("公文收发员")
				||StaticParam.USER_ROLE.equals("部门成员")) {
			findViewById(R.id.doc_nbyj).setVisibility(View.GONE);
			findViewById(R.id.rl_yblx).setVisibility(View.VISIBLE);

		}
		// 人员向下
		rl_ryxz = (RelativeLayout) findViewById(R.id.rl_ryxz);
		doc_tv_name_dept = (TextView) findViewById(R.id.doc_tv_name_dept);
		tv_clean_dept = (TextView) findViewById(R.id.tv_clean_dept);
		doc_tv_ryxz =(TextView) findViewById(R.id.doc_tv_ryxz);


		// One fixed user ID with the 部门主管 role gets the department row. For a 拟办 action the person
		// label reads 委领导.
		if (StaticParam.USER_ROLE.equals("部门主管") && StaticParam.USER_ID.equals("5ff1e71f6f11ef86016f3b116627025d")){
			if(actionName.equals("拟办")) {
				rl_ryxz_dept.setVisibility(View.VISIBLE);
				doc_tv_ryxz.setText("委领导：");

			}else {
				rl_ryxz_dept.setVisibility(View.VISIBLE);
				doc_tv_ryxz.setText("选择人员：");
			}
		}
		else if (StaticParam.USER_ROLE.equals("部门主管") || StaticParam.USER_ROLE.equals("委领导")) {
			rl_ryxz.setVisibility(View.VISIBLE);
			doc_tv_ryxz.setText("选择人员：");
			doc_tv_ybyj.setText("意\t\t 见：");
		}




		// 已办公文 is view-only: the action, recipient and opinion rows are hidden.
		if (type.equals("已办公文")) {
			findViewById(R.id.rl_yblx).setVisibility(View.GONE);
			findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
			findViewById(R.id.rl_ybyj).setVisibility(View.GONE);
			findViewById(R.id.doc_nbyj).setVisibility(View.GONE);
			attachListView.setVisibility(View.VISIBLE);
		}

		if (type.equals("待阅公文")) {
			// indexOf matches any role that contains 部门主管. Radios 1 and 2 become 传阅 and 阅办, and
			// s_type starts as 传阅 so that doc_save and doc_bt_ryxz work without a tap.
			if(StaticParam.USER_ROLE.indexOf("部门主管")>-1){
				doc_radio1.setText("传阅");
				doc_radio2.setText("阅办");
				s_type="传阅";

			}else {
				findViewById(R.id.rl_yblx).setVisibility(View.GONE);
				findViewById(R.id.rl_ryxz).setVisibility(View.VISIBLE);
			}

		}
		if (type.equals("待收公文")) {
			findViewById(R.id.rl_yblx).setVisibility(View.GONE);
			findViewById(R.id.rl_ryxz).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_ybyj).setVisibility(View.GONE);
			attachListView.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_yblx).setVisibility(View.GONE);
		}
		// 意见控制
		if (StaticParam.USER_ROLE.equals("部门成员")) {
			findViewById(R.id.rl_yblx).setVisibility(View.GONE);
			findViewById(R.id.rl_ybyj).setVisibility(View.VISIBLE);
			findViewById(R.id.doc_nbyj).setVisibility(View.GONE);
			doc_tv_ybyj.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
			String personName = selectPersonLdone(StaticParam.DEPT_ID);
			doc_tv_name.setText(personName);
		}

		// Radio 1 means 批示 and radio 2 means 分发. Radio 3 (拟办) is shown and radio 5 is hidden;
		// radio 4 (转办) appears only for 公文收发员.
		if (type.equals("待转公文")) {
			doc_radio1.setText("批示");
			doc_radio2.setText("分发");
			doc_save.setText("确 认");
			s_type="批示";
			doc_radio3.setVisibility(View.VISIBLE);
			doc_radio5.setVisibility(View.GONE);
			if (StaticParam.USER_ROLE.equals("公文收发员")) {
				doc_radio4.setVisibility(View.VISIBLE);
				findViewById(R.id.doc_nbyj).setVisibility(View.GONE);

			}

		}
		// The download row stays hidden, although a listener is still attached.
		mIBDocFileType.setVisibility(View.GONE);
		mIBDocFileType.setOnClickListener(this);

		mRg = (RadioGroup) findViewById(R.id.doc_radioGroup1);
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// mYblx is 1 for radio 1, 4 and 5, 2 for radio 2, and 3 for radio 3. For radios 1
				// and 2, s_type comes from the label set above, because the same button means
				// different actions for different types.
				if (checkedId == R.id.doc_radio1) {
					mYblx = 1;
					if(doc_radio1.getText().toString().trim().equals("传阅")){
						s_type="传阅";
					}else if(doc_radio1.getText().toString().trim().equals("批示")){
						s_type="批示";
					}
					findViewById(R.id.rl_ryxz).setVisibility(View.VISIBLE);
					doc_tv_name.setText("");
				}

				if (checkedId == R.id.doc_radio2) {
					mYblx = 2;
					if(doc_radio2.getText().toString().trim().equals("分发")){
						s_type="分发";
						findViewById(R.id.rl_ryxz).setVisibility(View.VISIBLE);
					}else if(doc_radio2.getText().toString().trim().equals("阅办")){
						s_type="阅办";
						findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
					}
					doc_tv_name.setText("");
				}
				// 拟办 needs no picker. The shown name is the office director, and doc_save lets 拟办
				// go through with an empty _uids.
				if (checkedId == R.id.doc_radio3) {
					mYblx = 3;
					s_type="拟办";
					findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
					String s = selectPersonLdone(StaticParam.DEPT_ID);

					doc_tv_name.setText(s);
				}
				if (checkedId == R.id.doc_radio4) {
					mYblx = 1;
					s_type="转办";
					findViewById(R.id.rl_ryxz).setVisibility(View.VISIBLE);
					doc_tv_name.setText("");
				}
				if (checkedId == R.id.doc_radio5) {
					mYblx = 1;
					s_type="回退";
					findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
					doc_tv_name.setText("");
				}
			}
		});


		// 下一步
		doc_bt_ryxz.setOnClickListener(this);
		// 确认
		doc_save.setOnClickListener(this);
		// 分发中人员向下
		doc_bt_ryxz_dept.setOnClickListener(this);

		//收藏
		mIBfavorite = (TextView) findViewById(R.id.tv_favourite);
		rl_favourite = (RelativeLayout) findViewById(R.id.rl_favourite);

		if (isFavorite.equals("1")) {
			mIBfavorite.setCompoundDrawables(favourite_checked, null, null, null);
			mIBfavorite.setText("已收藏");
		} else {
			mIBfavorite.setCompoundDrawables(favourite_unchecked, null, null, null);
			mIBfavorite.setText("收藏");
		}
		rl_favourite.setOnClickListener(this);

		rl_favourite.setVisibility(View.VISIBLE);

		//手写签
		rl_write = (RelativeLayout) findViewById(R.id.rl_write);
		rl_write.setOnClickListener(this);

		//清除人员
		tv_clean.setOnClickListener(new View.OnClickListener() {
			// Clears the names as well as the IDs, because selectPerson appends to both.
			@Override
			public void onClick(View v) {
				_uids = "";
				doc_tv_name.setText("");
				doc_ff_name = "";

				tv_clean.setVisibility(View.GONE);
			}
		});
		//清除部门
		tv_clean_dept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deptIds = "";
				doc_tv_name_dept.setText("");
				dept_names = "";
				tv_clean_dept.setVisibility(View.GONE);
				selectDeptArr = null;
			}
		});

		// 内部意见
		rl_nbyj = (RelativeLayout) findViewById(R.id.rl_nbyj);
		// Only the user whose ID equals hwmID sees the 拟办 opinion row.
		if(hwmID.equals(StaticParam.USER_ID)){
			rl_nbyj.setVisibility(View.VISIBLE);
			rl_ryxz.setVisibility(View.VISIBLE);
			if(doc_nbyj.equals("null")){
				doc_putNbyj.setText("拟办意见：暂无意见");
			}else {

				doc_putNbyj.setText("拟办意见："+doc_nbyj);
			}
		}
		if(("拟办").equals(actionName)) {
			doc_tv_ybyj.setText("拟办意见：");
		}


		wv_doc = (WebView) findViewById(R.id.wv_doc);
		WebSettings settings = wv_doc.getSettings();
		// LOAD_NO_CACHE makes each load fetch from the network instead of using cached copies.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	private void loadData() {
		doc_title.setText(title);
		doc_no.setText("发文号：" + docNO);
		doc_pubDept.setText("发文部门：" + pubDept);
		doc_pubTime.setText("发文时间：" + time);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doc_bt_ryxz:

			// For 待阅公文 the picker depends on the user ID and role; for other types it depends on
			// s_type.
			if (type.equals("待阅公文")) {

				if (StaticParam.USER_ID.equals("5ff1e71f6f11ef86016f3b116627025d")) {
					if(actionName.equals("拟办")){
						String s = localDatabaseHelper.queryGroupIDByDepID(localSQLiteDatabase, StaticParam.DEPT_ID);
						List<DeptDao> list = localDatabaseHelper.queryDepdepID(localSQLiteDatabase, s);
						Intent selectDept = new Intent();
						selectDept.setClass(FragmentActivity1.this, PersonDeptListActivity.class);
						// get(0) requires the group lookup to return at least one department.
						selectDept.putExtra("deptID", list.get(0).getDeptID());
						selectDept.putExtra("name", list.get(0).getDeptName());
						startActivityForResult(selectDept, 0);
					}else {
						selectPerson(StaticParam.DEPT_ID);
					}
				}
				else if (StaticParam.USER_ROLE.equals("委领导") || StaticParam.USER_ROLE.equals("公文收发员")) {
					Intent intent = new Intent();
					intent.setClass(FragmentActivity1.this, SelectPersonsAct.class);
					startActivityForResult(intent, 0);

				}
				else if (StaticParam.USER_ROLE.equals("部门主管")) {

					selectPerson(StaticParam.DEPT_ID);
				}
			} else {
				if (s_type.equals("传阅")) {// 传阅

					bmksList = localDatabaseHelper.queryBmksDepId(localSQLiteDatabase);
					// For an org_type of 2, people are picked directly; for any other value, the
					// department list screen is opened first.
					if (localDatabaseHelper.queryOrg_type(localSQLiteDatabase, StaticParam.DEPT_ID) == 2){
						Intent intent = new Intent();
						intent.putExtra("deptID",StaticParam.DEPT_ID);
						intent.putExtra("name", StaticParam.DEPT_NAME);
						intent.setClass(FragmentActivity1.this, SelectPersonsAct.class);
						startActivityForResult(intent, 0);
					}else {

						Intent selectDept = new Intent();
						selectDept.setClass(FragmentActivity1.this, PersonDeptListActivity.class);
						selectDept.putExtra("deptID", StaticParam.DEPT_ID);
						selectDept.putExtra("name", StaticParam.DEPT_NAME);
						startActivityForResult(selectDept, 0);
					}
				} else if (s_type.equals("批示")) {// 批示

					// Opens the first department of the current department's group. As above, the
					// list must not be empty.
					String s = localDatabaseHelper.queryGroupIDByDepID(localSQLiteDatabase, StaticParam.DEPT_ID);
					List<DeptDao> list = localDatabaseHelper.queryDepdepID(localSQLiteDatabase, s);
					Intent intent = new Intent();
					intent.setClass(FragmentActivity1.this, PersonDeptListActivity.class);
					intent.putExtra("deptID", list.get(0).getDeptID());
					intent.putExtra("name", list.get(0).getDeptName());
					startActivityForResult(intent, 0);

				} else if (s_type.equals("分发")) { // 分发

					// Opens the group list for the current department's group, with an empty name
					// extra.
					DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
					String groupId = dbHelper.queryGroupIDByDepID(dbHelper.getReadableDatabase(),StaticParam.DEPT_ID);
					Intent intent = new Intent();
					intent.putExtra("groupID",groupId);
					intent.putExtra("name","");
					intent.setClass(FragmentActivity1.this, PersonGroupListActivity.class);
					startActivityForResult(intent, 0);


				} else if (s_type.equals("转办")) {// 转办
					Intent intent = new Intent();
					intent.setClass(FragmentActivity1.this, SelectPersonsAct.class);
					startActivityForResult(intent, 0);
				} else if (s_type.equals("拟办")) {// 拟办
					selectPersonLd(StaticParam.DEPT_ID);
				}

			}
			break;
		case R.id.doc_bt_ryxz_dept:
			selectGroups();
			break;

		case R.id.doc_save:
			// For 待转公文, a recipient is required unless s_type is 拟办. For 待阅公文, nothing is checked.
			// Any other type does nothing.
			ybyj_str = et_ybyj.getText().toString().trim();
			if (type.equals("待转公文")) {
				if (!s_type.equals("拟办")) {
					if (_uids == null || _uids.length() == 0) {
						Toast.makeText(FragmentActivity1.this, "请选择部门或人员", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				doDocZb();
			} else if (type.equals("待阅公文")) {
				// A 部门主管 sending 传阅 with an empty opinion sends "已阅" instead.
				if(StaticParam.USER_ROLE.indexOf("部门主管")>-1 && s_type.equals("传阅")) {
					if(ybyj_str.equals("") || ybyj_str.equals(null)) {
						ybyj_str = "已阅";
					}
				}
				doDocYb();
			}
			break;

		case R.id.rl_download:
			// Only reports an empty body path; no download starts from this row.
			if (gwBodyPath.equals("") || gwBodyPath.length() == 0 || gwBodyPath == null) {
				Toast.makeText(FragmentActivity1.this, "该公文暂无下载内容！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_favourite:
			// Flips the local flag first, so the code 6 handler draws the new state once the reply
			// arrives.
			if(isFavorite.equals("1")){
				isFavorite = "0";
			}else {
				isFavorite = "1";
			}

			isFavorite();
			break;
		case R.id.rl_write:

			//手写签
			if (StaticParam.USER_ROLE.equals("委领导")) {

				// The handwriting file is saved as docuID plus ".docx". downType 1 sends the
				// finished download to openHandWrite.
				downName = docuID + ".docx";
				strURL = StaticParam.HANDWRITE_URL + writePath;
				downType =1;
				downFile();
			} else {
				Toast.makeText(FragmentActivity1.this, "暂无手写签批内容", Toast.LENGTH_SHORT).show();
			}
			break;
			default:
				break;
		}

	}
	/**
	 * Sends only the user and document IDs to docCollect. If the call throws, no message is posted
	 * and the label keeps its old state.
	 */
	private void isFavorite(){
		new Thread() {
			public void run() {
				try {
					JSONObject args = new JSONObject();
					args.put("userid", StaticParam.USER_ID);
					args.put("docuid", docuID);

					jsonResult = HttpComm.getData("docCollect", args);
					Message m = new Message();
					m.what = 6;
					mHandler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	private String dept_names = "", doc_nbyj;

	private void doDocYb() {
		// Posts code 5 only if the request returns without throwing. blruserid and bldepid carry
		// whatever the pickers left, which may be empty.
		new Thread() {
			public void run() {
				try {

					JSONObject args = new JSONObject();
					args.put("ybid", ybid);//待阅ybid
					args.put("isReturn", isReturn);
					args.put("blruserid", _uids);
					args.put("userid", StaticParam.USER_ID);//userid
					args.put("depid", StaticParam.DEPT_ID);
					args.put("blresult", ybyj_str);
					args.put("bldepid", deptIds);

					jsonResult = HttpComm.getData("doDocYb", args);
					Message m = new Message();
					m.what = 5;
					mHandler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	private void doDocZb() {
		// Sends mYblx as a string. depName is always empty and userName is the picked display
		// names. Posts code 4 only if the request returns without throwing.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject args = new JSONObject();
					args.put("userid", StaticParam.USER_ID);
					args.put("docuid", docuID);
					args.put("type", String.valueOf(mYblx));
					args.put("blruserid", _uids);
					args.put("blresult", ybyj_str);
					args.put("depid", StaticParam.DEPT_ID);
					args.put("userName", doc_ff_name);
					args.put("depName", "");
					args.put("actionName", s_type);

					jsonResult = HttpComm.getData("doDocZb", args);
					Message m = new Message();
					m.what = 4;
					mHandler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code -2 with request 0 comes from the picker screens and replaces _uids and the
		// names. RESULT_OK (-1) with OpReturn "Submit" comes from the handwriting editor and
		// starts the upload, in which case data must not be null.
		if (resultCode == -2 && requestCode == 0) {
			_uids = data.getStringExtra("UIDS");
			doc_tv_name.setText(data.getStringExtra("NAMES"));
			doc_tv_name.scrollTo(0, 0);
			tv_clean.setVisibility(View.VISIBLE);

        } else if (resultCode == -1 && data.getExtras().getString("OpReturn").equals("Submit")) {
            hud.show();
            submitHandWrite();
        }
	}

	List<DeptDao> deptList1 = new ArrayList<>();
	/**
	 * Lists groups of kind "1". Picking one opens selectDept for that group, which in turn opens
	 * selectPerson.
	 */
	private void selectGroup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FragmentActivity1.this);
		builder.setTitle("选择分口");

		groupList = localDatabaseHelper.queryGroup(localSQLiteDatabase,
				"1");
		String[] group = new String[groupList.size()];
		for (int i = 0; i < groupList.size(); i++) {
			group[i] = groupList.get(i).getGroupName();
		}

		builder.setItems(group, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectDept(groupList.get(which).getGroupID());
			}
		});

		builder.show();

	}
	/**
	 * Kept between openings so earlier ticks show again. Its length is fixed the first time, so it
	 * matches the department list only while that list keeps the same size.
	 */
	boolean[] selectDeptArr =null;
	/**
	 * Multi-choice department dialog over the departments of one fixed parent ID. Ticks go
	 * straight into selectDeptArr, and 全选 or 确定 rebuilds deptIds and dept_names; cancelling keeps
	 * the ticks but leaves the strings as they were.
	 */
	private void selectGroups() {

		List<String> depNamesList = new ArrayList<String>();
		AlertDialog.Builder builder = new AlertDialog.Builder(FragmentActivity1.this);
		builder.setTitle("选择部门");
		deptList1 = localDatabaseHelper.queryDepList(localSQLiteDatabase,"297e10095f153bb3015f3dc8172700c1");
		final String[] dept = new String[deptList1.size()];
		if (selectDeptArr == null) {
			selectDeptArr = new boolean[deptList1.size()];
		}
		for (int i = 0; i < deptList1.size(); i++) {
			dept[i] = deptList1.get(i).getDeptName();
		}
		String deparr[] = depNamesList.toArray(new String[depNamesList.size()]);
		builder.setMultiChoiceItems(dept, selectDeptArr,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						selectDeptArr[which] = isChecked;
					}
				});

        builder.setNeutralButton("全选",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < dept.length; i++) {
                    		// Ticks every entry in the array before rebuilding, so the result
                    		// lists every department.
                    		selectDeptArr[i] = true;
                    	}
						deptIds = "";
						dept_names = "";
						for (int i = 0; i < deptList1.size(); i++) {
							if (selectDeptArr[i]) {
								// Rebuilds deptIds and dept_names from the ticks, each entry
								// ending in a comma. For example, ticking two departments gives
								// "A,B,". deptIds is sent as bldepid by doDocYb.
								deptIds = deptIds + deptList1.get(i).getDeptID() + ",";// 部门ID
								dept_names = dept_names + deptList1.get(i).getDeptName() + ",";// 部门name
							}
						}
						doc_tv_name_dept.setText(dept_names);
						tv_clean_dept.setVisibility(View.VISIBLE);
                    }
                })

                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
							@Override
                            public void onClick(DialogInterface dialog, int which) {
								// Same rebuild as 全选, but only from the boxes the user ticked.
								deptIds = "";
								dept_names = "";
								for (int i = 0; i < deptList1.size(); i++) {
									if (selectDeptArr[i]) {
										deptIds = deptIds + deptList1.get(i).getDeptID() + ",";// 部门ID
										dept_names = dept_names + deptList1.get(i).getDeptName() + ",";// 部门name
									}
								}
								doc_tv_name_dept.setText(dept_names);
								tv_clean_dept.setVisibility(View.VISIBLE);
                            }
                        })
				.setNegativeButton("取消", null);

		AlertDialog dialog = builder.create();
		// Touching outside the dialog does not cancel it, so it is closed only through a button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}
	private void selectDept(String group_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(FragmentActivity1.this);
		builder.setTitle("选择单位");

		// Kind "1" departments of the chosen group; picking one opens the person dialog for it.
		deptList = localDatabaseHelper.queryDept(localSQLiteDatabase, group_id, "1");
		String[] dept = new String[deptList.size()];
		for (int i = 0; i < deptList.size(); i++) {
			dept[i] = deptList.get(i).getDeptName();
		}

		builder.setItems(dept, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectPerson(deptList.get(which).getDeptID());
			}
		});

		builder.show();

	}

	/**
	 * Multi-choice person dialog. Confirming appends to _uids and doc_ff_name rather than
	 * replacing them, so choosing twice accumulates entries and can repeat the same person. For
	 * example, department D1 with person P9 adds "D1_P9,".
	 */
	private void selectPerson(String dept_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(FragmentActivity1.this);
		builder.setTitle("选择人员");

		personList = localDatabaseHelper.queryPerson(localSQLiteDatabase, dept_id);
		String[] person = new String[personList.size()];
		//true表示默认选中
		final boolean[] boolArr = new boolean[personList.size()];
		for (int i = 0; i < personList.size(); i++) {
			person[i] = personList.get(i).getUserName();
			boolArr[i] = false;
		}


		builder.setMultiChoiceItems(person, boolArr, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int index, boolean isChecked) {
				boolArr[index] = isChecked;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				for (int i = 0; i < personList.size(); i++) {
					if(boolArr[i]) {
						_uids = _uids + personList.get(i).getDepID() +"_"+ personList.get(i).getpID() + ",";// 人员ID
						doc_ff_name = doc_ff_name+personList.get(i).getUserName() + ",";
					}
				}
				doc_tv_name.setText(doc_ff_name);
				tv_clean.setVisibility(View.VISIBLE);
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private String selectPersonLdone(String dept_id ) {
		// Returns the name of the last person in the list whose position is 办公室主任 or 办公室副主任, or ""
		// if there is none.
		personList = localDatabaseHelper.queryPerson(localSQLiteDatabase, dept_id);
		String name = "";
		for(PersonDao dao :personList) {
			if(dao.getPosition().equals("办公室主任")||dao.getPosition().equals("办公室副主任")){
				name = dao.getUserName();
			}
		}
		return name;
	}
	/**
	 * Single-choice picker for 拟办. Names are the map keys, so two people with the same name
	 * collapse to the last one's pID. _uids becomes a bare pID with no depID prefix and no
	 * trailing comma, unlike selectPerson. selecNum starts at the first row, which the dialog
	 * shows ticked. An empty list throws on confirm.
	 */
	private void selectPersonLd(String dept_id) {
		final List<String> dList = new ArrayList<String>();
		final Map<String,String> dmap = new HashMap<String,String>();

		AlertDialog.Builder builder = new AlertDialog.Builder(FragmentActivity1.this);
		builder.setTitle("选择人员");

		personList = localDatabaseHelper.queryPerson(localSQLiteDatabase, dept_id);
		for (int i = 0; i < personList.size(); i++) {
			String name = personList.get(i).getUserName();
			String value = personList.get(i).getpID();
			dmap.put(name,value);
			dList.add(name);
		}
		String personarr[] = dList.toArray(new String[dList.size()]);
		selecNum = 0;
		builder.setSingleChoiceItems(personarr, 0, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				selecNum = which;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {

				doc_ff_name = dList.get(selecNum);
				_uids = dmap.get(dList.get(selecNum));
				doc_tv_name.setText(doc_ff_name);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	// 下载文件
	public void downFile() {
		// Resets the progress notification to 0% each time it is called, even while a download is
		// still running.
		downNotificationManager = (NotificationManager) getBaseContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		downNotification = new Notification();

		// With external storage mounted the file goes under czjoa/document there; otherwise it
		// goes into the app's files directory.
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			downFullDir = new File(Environment.getExternalStorageDirectory(),
					downDir);
		} else {
			downFullDir = getBaseContext().getFilesDir();
		}
		downFullFile = new File(downFullDir.getPath(), downName);
		String cmd = "chmod +x " + downFullFile.getPath();
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
			p.destroy();
		} catch (IOException | InterruptedException e) {
			Log.e(toString(), e.toString());
		}
		downIntent = new Intent(getBaseContext(), FragmentActivity1.class);
		// Until the download finishes, tapping the notification reopens this activity; downHandler
		// later swaps in a viewer intent.
		downPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, downIntent, 0);
		downNotification.icon = R.drawable.app_icon;
		downNotification.tickerText = "办公云公文下载";
		downNotification.contentIntent = downPendingIntent;

		RemoteViews contentView = new RemoteViews(getBaseContext()
				.getApplicationContext().getPackageName(),
				R.layout.down_notification);
		contentView.setProgressBar(R.id.update_notification_progressbar, 100,
				0, false);
		contentView.setTextViewText(R.id.update_notification_progresstext, "0%");
		downNotification.contentView = contentView;
		downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);

		// The guard stops a second thread from starting while one is running; the running download
		// keeps its own target.
		if (!is_downing) {
			new Thread(new downRunnable()).start();
		}

	}

	/**
	 * Each runnable sends exactly one message to downHandler: 0 after a non-empty download, and 1
	 * after any exception.
	 */
	class downRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is built. Code 0 means success and 1 means
		 * failure. A zero-byte download counts as a failure.
		 */
		Message message = downHandler.obtainMessage();

		@Override
		public void run() {

			message.what = 0;
			is_downing = true;
			try {
				// Creates the folder tree on the first download.
				if (!downFullDir.exists()) {
					downFullDir.mkdirs();
				}
				// Makes sure the target exists before it is streamed into; an existing file is
				// kept and then overwritten.
				downFullFile.createNewFile();
				Log.i(toString(), strURL);
				long fileSize = downloadFile(strURL, downFullFile);
				if (fileSize > 0) {
					downHandler.sendMessage(message);
				} else {
					throw new IOException("empty file: " + downName);
				}
				is_downing = false;

			} catch (Exception e) {
				Log.e(toString(), e.toString());
				is_downing = false;
				message.what = 1;
				downErrorMsg = e.toString();
				downHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Streams the URL into fileSave and returns the number of bytes written. A 404 throws here,
	 * and other error responses throw when the input stream is opened, as HttpURLConnection does
	 * for status 400 and above. Progress goes to the shared download notification.
	 */
	public long downloadFile(String strUrl, File fileSave) throws Exception {
		long fileSize = 0;
		HttpURLConnection httpConn = null;
		InputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			URL url = new URL(strUrl); // 构造URL
			httpConn = (HttpURLConnection) url.openConnection(); // 打开连接
			// 设置通用的请求属性
			httpConn.setRequestProperty("accept", "*/*");
			httpConn.setRequestProperty("connection", "Keep-Alive");
			httpConn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			// 设置超时间为10秒
			httpConn.setConnectTimeout(10 * 1000);
			// 设置读取超时时间为10秒
			httpConn.setReadTimeout(10 * 1000);
			// Read before the body; -1 when the server sends no length.
			int fullSize = httpConn.getContentLength();
			int response = httpConn.getResponseCode();
			if (response == 404) {
				throw new Exception("404 fail!");
			}
			inStream = httpConn.getInputStream(); // 建立连接后，获得输入流
			outStream = new FileOutputStream(fileSave, false); // 打开文件输出流，覆盖原有内容
			byte[] tempBytes = new byte[4096]; // 创建4K缓存
			int readed = 0; // 单次读取量
			long totalReaded = 0; // 累计读取量
			int step = 0; // 计数器
			// read returns -1 at the end of the stream, which ends the loop.
			while ((readed = inStream.read(tempBytes)) > 0) { // 不断读取直至读取完毕
				outStream.write(tempBytes, 0, readed); // 写缓存
				totalReaded += readed;
				// step starts at 0, so the first chunk always updates the notification. After
				// that, an update happens only when the percentage goes past step + 5. Example:
				// with fullSize 100000, the first 4096 bytes show 4% and set step to 5. The next
				// update comes at 11%, which sets step to 10, and so on. getContentLength returns
				// -1 when no length is sent; then no progress update fires.
				if (fullSize > 0 && (step == 0
						|| ((int) (totalReaded * 100 / fullSize)) - 5 > step)) { // 跳过5%的步进值（含首次刷新）
					// Moves the threshold by 5 each time an update fires.
					step += 5;
					downNotification.contentView.setProgressBar(
							R.id.update_notification_progressbar, 100,
							(int) (totalReaded * 100 / fullSize), false);
					downNotification.contentView
							.setTextViewText(
									R.id.update_notification_progresstext,
									(int) (totalReaded * 100 / fullSize) + "%");
					downNotificationManager
							.notify(NOTIFY_DOWN_ID, downNotification);
				}
			}
			fileSize = totalReaded;
		} finally {
			// Closes the file before the network stream, then drops the connection, even if the
			// transfer failed.
			if (outStream != null) {
				outStream.close();
			}
			if (inStream != null) {
				inStream.close();
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return fileSize;
	}

	@SuppressLint("HandlerLeak")
	private Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 0) {

				if(downType==1){
					openHandWrite();
				}else{
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The MIME type comes from OpenCustom, and the intent uses a file Uri for the
					// saved file.
					String downFileType = OpenCustom.getMIMEType(downFullFile);
					intent.setDataAndType(Uri.fromFile(downFullFile),
							downFileType);

					// After success, the notification is repointed at the viewer intent, so
					// tapping it opens the file again.
					downPendingIntent = PendingIntent.getActivity(
							getBaseContext().getApplicationContext(), 0,
							intent, 0);
					downNotification.defaults = Notification.DEFAULT_SOUND;
					downNotification.contentIntent = downPendingIntent;
					downNotification.contentView.setViewVisibility(
							R.id.update_notification_progressblock, View.GONE);
					downNotification.contentView
							.setTextViewText(
									R.id.update_notification_progresstext,
									"点击打开！");
					downNotificationManager.notify(NOTIFY_DOWN_ID,
							downNotification);
					// If no app can open the file, the catch below shows the install hint.
					getBaseContext().startActivity(intent);
				} catch (Exception e) {// 未安装或未能识别WORD文档的其他软件
					 new AlertDialog.Builder(
					 FragmentActivity1.this)
					 .setTitle("提示")
					 .setMessage(
					 "打开失败，请确保手机已下载 安装打开WORD的相关软件（WPS、OFFICE）")
					 .setPositiveButton("确定", null).show();
				}
				}
			} else {
				// Hides the progress bar and appends the exception text stored by the runnable.
				downNotification.contentView.setViewVisibility(
						R.id.update_notification_progressblock, View.GONE);
				downNotification.contentView.setTextViewText(
						R.id.update_notification_progresstext, "下载失败！"
								+ downErrorMsg);
				downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);

				 new AlertDialog.Builder(FragmentActivity1.this)
				 .setTitle("警告")
				 .setMessage("请检查网络连接，公文下载失败。")
				 .setPositiveButton("确定", null).show();
			}
		}
	};

	private void openHandWrite() {
		// Action string for the external handwriting editor. Request code 0 brings its result back
		// to onActivityResult.
		Intent intent = new Intent("android.intent.action.StartEIOffice_1");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// The editor opens the file downFile saved, and submitHandWrite reads the same one.
		String path = downFullFile.getPath();
		intent.putExtra("File_Name", path);
		intent.putExtra("File_Path", path);
		intent.putExtra("isNew", "false");
		intent.putExtra("Start_Type", "handwrite");
		intent.putExtra("File_Type", 3);
		intent.putExtra("Revise_Status", 0);
		intent.putExtra("User_Name", "admin");
		intent.putExtra("IS_OA", true);
		intent.putExtra("ID_SUBMIT", "提交");
		intent.putExtra("Ink_Write_Flag", true);
		startActivityForResult(intent, 0);
	}
	private void submitHandWrite() {
		// If encoding fails the exception is only printed, and wpsPath stays empty.
		String wpsPath = "";

		try {
			wpsPath = FileUtils.encodeBase64File(downFullFile.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(StaticParam.API_URL)
				.addConverterFactory(ScalarsConverterFactory.create()).build();
		Api api = retrofit.create(Api.class);
		Call<String> call = api.uploadwrite(writeId,wpsPath);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// Dismissed on success and on failure, closing the spinner that onActivityResult
				// opened.
				hud.dismiss();
				// An error status has no body and is no success.
				if (response.isSuccessful()) {
					Log.e("上传成功", response.body().toString());
					Toast.makeText(FragmentActivity1.this, "签批成功", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				Log.e("上传失败", "");
				hud.dismiss();
			}
		});
	}

}
