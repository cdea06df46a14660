/*
 * Runs the whole sign-in flow: account entry, the login request, department choice, a rebuild of
 * the local directory database, and the service connection that ends with opening the next screen.
 * onCreate starts and binds XXService, reads device identifiers and saved login state, and starts
 * two background requests: a version check and an HMS push token fetch. Work follows a fixed chain
 * of calls: submit posts the credentials on a worker thread, and handler (what 1) stores the menus
 * and saved credentials and picks a department. getPerson then fetches directory data, and handler
 * (what 3) passes it to SynData, which rewrites the database and calls getLogin. getLogin starts a
 * 20-second timeout and asks the service to log in, and the service reports back through
 * connectionStatusChanged. Steps share state through the cardNumStr/passwordStr/token fields,
 * progressDialog, and the static fields of StaticParam.
 */
package com.garbeno.yzfgwoa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.BmksDao;
import com.garbeno.yzfgwoa.bean.ChannelItem;
import com.garbeno.yzfgwoa.bean.DeptDao;
import com.garbeno.yzfgwoa.bean.GroupDao;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.bean.SynDataObj;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.service.IConnectionStatusCallback;
import com.garbeno.yzfgwoa.service.XXService;
import com.garbeno.yzfgwoa.utils.CommonUtil;
import com.garbeno.yzfgwoa.utils.DeviceIdUtil;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.utils.L;
import com.garbeno.yzfgwoa.utils.PreferenceUtils;
import com.garbeno.yzfgwoa.utils.T;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for the login button, and the service callback through which
 * XXService reports the outcome of the connection started in getLogin.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		IConnectionStatusCallback {

	/**
	 * Set as the action of the bind intent in bindXMPPService.
	 */
	public static final String LOGIN_ACTION = "com.tzoa.action.LOGIN";
	/**
	 * Message code that ConnectionOutTimeProcess posts to mHandler when the 20-second limit
	 * passes.
	 */
	private static final int LOGIN_OUT_TIME = 0;
	private CheckBox savePasswordCB;
	private CheckBox autologinCB;
	private String passwordStr;
	private AutoCompleteTextView cardNumAuto;
	private EditText passwordET;
	private Button loginBtn;
	private String cardNumStr;
	/**
	 * sp is the "passwordFile" store, mapping each saved account to its password and feeding the
	 * account suggestions; sp_pass is the "test" store holding the last credentials and the
	 * autologin flag.
	 */
	private SharedPreferences sp, sp_pass;
	private String type;
	/**
	 * Index of the department picked in the selection dialog; the positive button reads it to look
	 * up the name in dept_List.
	 */
	private int seleNum;
	private String yh;
	private String mm;
	private String UserName;
	private XXService mXxService;
	private Dialog progressDialog;
	/**
	 * Read from "test" prefs in onCreate; findViewById acts only on "1", "2" or "3", so the
	 * default "s" means no saved state is applied.
	 */
	private String autolog_flag = "";
	private List<String> dept_List = new ArrayList<String>();
	private Boolean loginState;
	private SharedPreferences recordsecret;
	private Context mContext;
	private String token;
	Map<String, String> deptMap = new HashMap<String, String>();
	private String menuStrOld = "公文处理,通知公告,公文查询,打卡签到,通讯录,政务邮件,财政期刊,内部短信,个人日程,请假管理,出差管理,用餐管理,耗材管理,用车管理,公文收藏,财政新闻,系统设置";
	private TextView privacy;//隐私政策
    /**
     * Sent as defaultmenuhave with every login request in submit.
     */
    private String menuStr = "公文处理,通知公告,公文查询,公文收藏,通讯录,请假管理,用车管理,会议通知,会议室管理,系统设置";

	/**
	 * Receives only text messages from the token thread and logs them on the main thread.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			Log.i("Token:", "token:" + msg.obj.toString());
			super.handleMessage(msg);
		}
	};
	/**
	 * 连接超时处理
	 */
	private Handler mHandler = new Handler() {
		// Handles the timeout message: stops the timer if it is still running, closes the progress
		// dialog and shows a retry toast.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 连接超时
				case LOGIN_OUT_TIME:
					if (mLoginOutTimeProcess != null
							&& mLoginOutTimeProcess.running) {
						mLoginOutTimeProcess.stop();
					}
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					T.showShort(LoginActivity.this, "网络连接超时，请重试");
					break;
			}
		}
	};

	/**
	 * 处理登录及数据同步结果的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread, so worker threads hand results here before any UI is touched:
		// what 1 is the login reply, what 2 a request exception, what 3 the directory data for
		// SynData.
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonResult = (JSONObject) msg.obj;
			if (msg.what == 1) {
				try {
					// Reply codes are strings: "0" is success, "1" wrong credentials, "1001"
					// account bound to another phone; a null reply or any other code gives a
					// network-failure toast.
					if (jsonResult != null
							&& jsonResult.getString("errorCode").equals("0")) {
						StaticParam.ISGUSPWD = jsonResult
								.getJSONObject("result").getString("ifGusPwd");
						StaticParam.GUSTUREPWD = jsonResult
								.getJSONObject("result").getString("gusturePwd");
						StaticParam.LOG_RIGHT = jsonResult
								.getJSONObject("result").getString("isrz");
						StaticParam.JLD_DEPTID = jsonResult
								.getJSONObject("result").getString("fgldDeptID");
						// ZHEN_DEPTID receives the same value as JLD_DEPTID.
						StaticParam.ZHEN_DEPTID = StaticParam.JLD_DEPTID;
						String menuhave = jsonResult.getJSONObject("result")
								.getString("menuhave");
						// For example, "公文处理,通讯录,系统设置" splits into three items; the loop below
						// drops "系统设置", so two channels are added.
						String[] mHdata = menuhave.split(",");
						// An empty menuhave leaves USERCHANNElLIST unchanged, so the channels
						// stored from the previous login stay in place.
						if(menuhave==null|| menuhave.equals("") || menuhave.length()==0) {

						} else {
							StaticParam.USERCHANNElLIST.clear();
							for (int i = 0; i < mHdata.length; i++) {
								ChannelItem model = new ChannelItem();
								if(!mHdata[i].equals("系统设置")) {
									model.setName(mHdata[i]);
									StaticParam.USERCHANNElLIST.add(model);
								}
							}
						}
						String menuother = jsonResult.getJSONObject("result")
								.getString("menuother");
						if(menuother==null|| menuother.equals("") || menuother.length()==0) {

						} else {
							// Built the same way as the user list: cleared, filled, with "系统设置"
							// skipped.
							String[] mOdata = menuother.split(",");
							StaticParam.OTHERCHANNElLIST.clear();
							for (int i = 0; i < mOdata.length; i++) {
								ChannelItem model = new ChannelItem();
								if(!mOdata[i].equals("系统设置")){
									model.setName(mOdata[i]);
									StaticParam.OTHERCHANNElLIST.add(model);
								}
							}
							// When isrz is "1" and the other-menu list lacks "工作日志", that entry is
							// appended to the user list; this check runs only when menuother is
							// non-empty.
							if("1".equals(StaticParam.LOG_RIGHT)){
								if(!Arrays.asList(mOdata).contains("工作日志")){
									ChannelItem model1 = new ChannelItem();
									model1.setName("工作日志");
									StaticParam.USERCHANNElLIST.add(model1);
								}
							}
						}
						// Persists both channel lists to preferences so the main screens can read
						// them back.
						PreferenceUtils.saveColumn(LoginActivity.this,
								StaticParam.USERCHANNElLIST);
						PreferenceUtils.saveOtherColmn(LoginActivity.this,
								StaticParam.OTHERCHANNElLIST);
						setGuestPwd(StaticParam.GUSTUREPWD);
						// Stores the password under the account name, so typing that account later
						// fills the password through the text watcher.
						if (savePasswordCB.isChecked()) {
							sp.edit()
									.putString(cardNumStr, passwordStr)
									.commit();
						}
						// The autologin flag encodes the two boxes: both checked gives "2", save
						// only gives "3", auto only gives "1". With neither checked nothing is
						// written and the earlier "test" values stay.
						if (autologinCB.isChecked() && savePasswordCB.isChecked()) {
							SharedPreferences shared = getSharedPreferences(
									"test", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = shared.edit();
							editor.putString("cardNumStr", cardNumStr);
							editor.putString("passwordStr", passwordStr);
							editor.putString("UserName", UserName);
							editor.putString("autologin", "2");
							editor.commit();
						} else if (savePasswordCB.isChecked()) {
							SharedPreferences shared = getSharedPreferences(
									"test", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = shared.edit();
							editor.putString("cardNumStr", cardNumStr);
							editor.putString("passwordStr", passwordStr);
							editor.putString("UserName", UserName);
							editor.putString("autologin", "3");
							editor.commit();
						} else if (autologinCB.isChecked()){
							SharedPreferences shared = getSharedPreferences(
									"test", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = shared.edit();
							editor.putString("cardNumStr", cardNumStr);
							editor.putString("passwordStr", passwordStr);
							editor.putString("UserName", UserName);
							editor.putString("autologin", "1");
							editor.commit();
						}
						// This user id is sent by getPerson; SynData later overwrites it with the
						// portid from the directory reply.
						StaticParam.USER_ID = jsonResult
								.getJSONObject("result").getString("userid");
						JSONArray deptarray = jsonResult.getJSONObject("result")
								.getJSONArray("depinfo");
						// Several departments make the user choose one in a dialog; exactly one is
						// used directly. An empty depinfo array enters neither branch, so no sync
						// starts.
						if (deptarray.length() > 1) {

							AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, 3);
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle("请选择部门");
							// Cleared so entries from an earlier login attempt don't remain in the
							// dialog or the map.
							deptMap.clear();
							dept_List.clear();
							// deptMap is keyed by department name, so two departments with the
							// same name leave only the last id in the map.
							for (int i = 0; i < deptarray.length(); i++) {
								// 获取每个部门的单位名称
								String deptName = deptarray.getJSONObject(i)
										.getString("departname");
								// 获取单位的Id
								String departid = deptarray.getJSONObject(i)
										.getString("departid");
								// 部门名称作为key,部门id作为value添加到map里
								deptMap.put(deptName, departid);
								// 部门名称作为数组显示在对话框上
								dept_List.add(deptName);
							}
							int len = dept_List.size();
							// Item 0 is preselected and seleNum changes only when the user taps an
							// item. For example, with [A, B], tapping B sets seleNum to 1, and OK
							// then resolves B's id through deptMap.
							builder.setSingleChoiceItems(
									dept_List
											.toArray(new String[len]), 0,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											seleNum = which;

										}

									});
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// Department name and id are set before getPerson
											// starts the sync that continues the login chain.
											StaticParam.DEPT_NAME = dept_List
													.get(seleNum);
											StaticParam.DEPT_ID = deptMap
													.get(StaticParam.DEPT_NAME);
											getPerson(StaticParam.DEPT_ID,
													StaticParam.DEPT_NAME);

										}

									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// Cancel only closes the progress dialog; no sync
											// starts and the login stops here.
											progressDialog.dismiss();
										}

									});
									builder.show();
						} else if (deptarray.length() == 1) {
							deptarray = jsonResult.getJSONObject("result")
									.getJSONArray("depinfo");
							StaticParam.DEPT_ID = deptarray.getJSONObject(0)
									.getString("departid");
							StaticParam.DEPT_NAME = deptarray.getJSONObject(0)
									.getString("departname");
							getPerson(StaticParam.DEPT_ID,
									StaticParam.DEPT_NAME);
						}
					} else if (jsonResult != null
								&& jsonResult.getString("errorCode").equals(
										"1")) {
						// Each failure branch closes the progress dialog that showDialog opened
						// before submit.
						progressDialog.dismiss();
						Toast.makeText(LoginActivity.this, "用户名或密码错误！",
								Toast.LENGTH_LONG).show();
					} else if (jsonResult != null
								&& jsonResult.getString("errorCode").equals(
										"1001")) {
						progressDialog.dismiss();
						Toast.makeText(LoginActivity.this,
								"该账号已绑定其他手机，请联系管理员！！", Toast.LENGTH_LONG).show();
					} else if (jsonResult == null) {
						progressDialog.dismiss();
						Toast.makeText(LoginActivity.this, "网络连接失败111！",
								Toast.LENGTH_LONG).show();
					} else {
						progressDialog.dismiss();
						Toast.makeText(LoginActivity.this, "网络连接失败222222！",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A missing key in the reply throws JSONException and ends here, leaving the
					// login unfinished with a retry toast.
					e.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(LoginActivity.this, "登录失败，请重试！",
							Toast.LENGTH_LONG).show();
				}

			} else if (msg.what == 2) {
				// Raised by any worker thread (submit or getPerson) whose request threw.
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "请确保网络通畅！",
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				// The directory reply is parsed and written on the main thread.
				SynData(jsonResult);
			}
		}
	};

	/**
	 * On connect, it gets the service instance from XXBinder and registers this activity, so that
	 * connectionStatusChanged receives the login result. On disconnect, it unregisters and nulls
	 * the instance, and getLogin then skips the Login call.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
			// 注册 连接状态回调
			mXxService.registerConnectionStatusCallback(LoginActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;

		}

	};

	/**
	 * Created lazily in getLogin and set to null again once the connection reports back or the
	 * activity is destroyed.
	 */
	private ConnectionOutTimeProcess mLoginOutTimeProcess;

	/**
	 * Polls the clock about every millisecond on its own thread until running turns false or 20
	 * seconds have passed. In the second case it posts LOGIN_OUT_TIME to mHandler once and exits.
	 */
	class ConnectionOutTimeProcess implements Runnable {

		/**
		 * Set by start and stop on the calling thread and read by the polling loop.
		 */
		public boolean running = false;
		private long startTime = 0;
		private Thread thread = null;

		public void run() {

			while (running) {
				long endTime = System.currentTimeMillis();
				/** 超过20秒 */
				if ((endTime - startTime) > 20 * 1000) {
					mHandler.sendEmptyMessage(LOGIN_OUT_TIME);
					break;
				}
				try {
					Thread.sleep(1);
				} catch (Exception e) {
				}
			}
		}

		// 开始线程
		public void start() {
			// A new thread is made on every start; running is set before the thread starts so the
			// loop is entered.
			thread = new Thread(this);
			this.running = true;
			this.startTime = System.currentTimeMillis();
			this.thread.start();
		}

		// 停止线程
		public void stop() {
			// Stopping only clears the flag; the polling thread ends at its next check, and no
			// timeout message is sent.
			this.running = false;
			this.thread = null;
			this.startTime = 0;
		}
	}
  
	/**
	 * Saved state is read and device ids are set before findViewById, because findViewById may
	 * start an automatic login that sends the account, password, MEID and IMSI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_login_ereb);
		// The service is started as well as bound, so it keeps running after this activity unbinds
		// in onDestroy.
		startService(new Intent(this, XXService.class));
		bindXMPPService();
		sp_pass = getSharedPreferences("test", Context.MODE_PRIVATE);
		autolog_flag = sp_pass.getString("autologin", "s");
		mContext = this;
		// Reset to 0 here; set to 1 only when connectionStatusChanged opens the main screen.
		StaticParam.DENGLU = 0;
		// From API 29, DeviceIdUtil supplies the same value for both MEID and IMSI; older systems
		// read each through CommonUtil.
		if (Build.VERSION.SDK_INT >= 29) {
			StaticParam.MEID = DeviceIdUtil.getDeviceId(mContext);
			StaticParam.IMSI = DeviceIdUtil.getDeviceId(mContext);
		}else{
			StaticParam.MEID = CommonUtil.getMEID(mContext);
			StaticParam.IMSI = CommonUtil.getIMSI(mContext);
		}
		findViewById();
		updateApp();
		getToken();
	}

	/**
	 * Reads the app id from the AGConnect config and requests an HMS token for scope "HCM" on a
	 * background thread. The token field is read by submit, so a login sent before this finishes
	 * carries a null htoken.
	 */
	private void getToken() {
		new Thread() {
			@Override
			public void run() {
				try {
					// read from agconnect-services.json
					String appId = AGConnectServicesConfig.fromContext(mContext).getString("client/app_id");;
					token = HmsInstanceId.getInstance(mContext).getToken(appId,
							"HCM");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "获取的token值为：" + token;
					handler1.sendMessage(msg);
					Log.i("Token:", "get token:" + token);
					if (!TextUtils.isEmpty(token)) {
						sendRegTokenToServer(token);
					}
				} catch (Exception e) {
					Log.e("异常:", "get token failed, " + e);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "获取token报错：" + e.toString();
					handler1.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Only logs the token through handler1 and Log; no request is made here.
	 */
	private void sendRegTokenToServer(String token) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = "获取token：" + token;
		handler1.sendMessage(msg);
		Log.i("Token:", "sending token to server. token:" + token);
	}

	/**
	 * BIND_AUTO_CREATE and BIND_DEBUG_UNBIND are separate flag bits, so adding them gives the same
	 * value as combining them with a bitwise or.
	 */
	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, XXService.class);
		mServiceIntent.setAction(LOGIN_ACTION);
		bindService(mServiceIntent, mServiceConnection,
				BIND_AUTO_CREATE + BIND_DEBUG_UNBIND);
	}

	/**
	 * Unbinding when no binding exists throws IllegalArgumentException, which is caught and
	 * logged.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}

	}

	/**
	 * Wires the views and sets the default checkbox state (auto-login off, save password on). The
	 * saved autologin flag is applied last, so it can override those defaults and start a login at
	 * once.
	 */
	protected void findViewById() {
		privacy = (TextView) findViewById(R.id.privacy);
		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(mContext, PrivacyActivity.class);
				startActivity(intent);
			}
		});

		cardNumAuto = (AutoCompleteTextView) this
				.findViewById(R.id.cardNumAuto);
		passwordET = (EditText) this.findViewById(R.id.passwordET);
		loginBtn = (Button) findViewById(R.id.login);
		loginBtn.setOnClickListener(this);
		sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		autologinCB = (CheckBox) this.findViewById(R.id.autologinCB);
		autologinCB.setChecked(false);
		savePasswordCB = (CheckBox) this.findViewById(R.id.savePasswordCB);
		savePasswordCB.setChecked(true);
		// 设置AutoCompleteTextView的阈值(起始敲几个字母时提示，默认是2，也就是输入2个字母时提示)
		cardNumAuto.setThreshold(1);
		// 监听帐号文本输入框的变化，便于找对应的密码
		cardNumAuto.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The suggestion list is rebuilt from the keys of passwordFile on every keystroke,
				// so newly saved accounts appear without a restart.
				String[] emailArr = new String[sp.getAll().size()];
				// 取出sharedPreference里的值赋值给emailArr
				emailArr = sp.getAll().keySet().toArray(new String[0]);
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						LoginActivity.this,
						android.R.layout.simple_dropdown_item_1line, emailArr);
				cardNumAuto.setAdapter(arrayAdapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fills the password saved for the exact account typed, or clears the field to ""
				// when none is stored.
				passwordET.setText(sp.getString(cardNumAuto.getText()
						.toString(), ""));
			}
		});
		cardNumAuto.requestFocus();
		//软键盘
			InputMethodManager immManager = (InputMethodManager)passwordET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard right after the account field takes focus.
			immManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		//保持自动登录的状态
		if (autolog_flag.equals("1")) {
			cardNumStr = sp_pass.getString("cardNumStr", "s");
			passwordStr = sp_pass.getString("passwordStr", "s");
			cardNumAuto.setText(cardNumStr);
			passwordET.setText(passwordStr);
			savePasswordCB.setChecked(false);
			autologinCB.setChecked(true);
			// The progress dialog must exist before submit, because the result handler dismisses
			// it.
			showDialog();
			submit();
		}
		if (autolog_flag.equals("2")) {
			cardNumStr = sp_pass.getString("cardNumStr", "s");
			passwordStr = sp_pass.getString("passwordStr", "s");
			cardNumAuto.setText(cardNumStr);
			passwordET.setText(passwordStr);
			savePasswordCB.setChecked(true);
			autologinCB.setChecked(true);
			showDialog();
			submit();
		}
		if (autolog_flag.equals("3")) {
			cardNumStr = sp_pass.getString("cardNumStr", "s");
			passwordStr = sp_pass.getString("passwordStr", "s");
			cardNumAuto.setText(cardNumStr);
			passwordET.setText(passwordStr);
			savePasswordCB.setChecked(true);
			autologinCB.setChecked(false);
		}

	}

	// 登录
	@Override
	public void onClick(View v) {
		// Empty account or password stops with a toast before any dialog or thread is started.
		if (v.getId() == R.id.login) {
			cardNumStr = cardNumAuto.getText().toString();
			passwordStr = passwordET.getText().toString();
			if (cardNumStr == null || cardNumStr.length() == 0) {
				Toast.makeText(getApplicationContext(), "账号不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (passwordStr == null || passwordStr.length() == 0) {
				Toast.makeText(getApplicationContext(), "密码不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			showDialog();
			submit();
		}
	}

	// 登录
	public void submit() {
		// Runs the login request off the main thread. A null reply still goes to the handler as
		// what 1 and is reported there as a network failure; a thrown exception is sent as what 2.
		new Thread(){
			public void run() {
				try {
					JSONObject json_params = new JSONObject();
					json_params.put("username", cardNumStr);// 用户名
					json_params.put("password", passwordStr);// 密码
					json_params.put("meid", StaticParam.MEID);// 设备标识
					json_params.put("imsi", StaticParam.IMSI);// 设备标识
					json_params.put("phoneType", "0");// 手机系统
					json_params.put("defaultmenuhave", menuStr);// 默认菜单
					json_params.put("defaultmenuother", "");
					json_params.put("htoken", token);// token值

					JSONObject jsonResult = HttpComm.getData("login", json_params);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = jsonResult;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	// 同步通讯录数据
	public void getPerson(final String deptId,final String deptName) {
		// Requests the directory data using the user id from the login reply and
		// StaticParam.USER_NAME as departname; the reply goes to the handler as what 3.
		new Thread(){
			public void run() {
				try {
					JSONObject json_params = new JSONObject();
					json_params.put("userid", StaticParam.USER_ID);
					json_params.put("departname", StaticParam.USER_NAME);
					json_params.put("updatetime", "2016-01-20");
					JSONObject jsonResult = HttpComm.getData("update", json_params);
					Message msg = new Message();
					msg.what = 3;
					msg.obj = jsonResult;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * The final step after the database rebuild: saves CHAT_URL as the "server" preference, starts
	 * the timeout if it isn't already running, reshows the progress dialog and asks the bound
	 * service to log in.
	 */
	private void getLogin() {
		PreferenceUtils.setPrefString(this, "server",
				StaticParam.CHAT_URL);
		// 开始连接超时计时
		if (mLoginOutTimeProcess == null)
			mLoginOutTimeProcess = new ConnectionOutTimeProcess();
		if (mLoginOutTimeProcess != null
				&& mLoginOutTimeProcess.running == false)
			mLoginOutTimeProcess.start();
		// 显示登录Dialog
		if (progressDialog != null && progressDialog.isShowing() == false)
			progressDialog.show();
		if (mXxService != null) {
			mXxService.Login(cardNumStr, cardNumStr);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of Back closes the whole app through ExitApplication; key repeats fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ExitApplication.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 等待登录对话框
	private void showDialog() {
		// Each call makes a new non-cancelable dialog and replaces the progressDialog reference,
		// which the handlers later dismiss.
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("   登录中    ");
		progressDialog.show();
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {

		// State 1 is treated as still connecting and keeps the dialog open; any other value closes
		// it and leads to the next screen.
		if (progressDialog != null && progressDialog.isShowing() == true
				&& connectedState != 1)
			progressDialog.dismiss();

		// 停止连接超时计时
		if (mLoginOutTimeProcess != null
				&& mLoginOutTimeProcess.running == true) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}

		// 连接结束（0 已连接，或聊天服务器不可用）时进入下一步
		if (connectedState != 1) {
			// An ifGusPwd of "1" from the login reply sends the user to SetPasswordActivity with
			// flag "1"; otherwise the main screen opens.
			if (StaticParam.ISGUSPWD.equals("1")) {
				Intent intent = new Intent();
				intent.setClass(this, SetPasswordActivity.class);
				intent.putExtra("flag", "1");
				startActivity(intent);
				finish();
			} else {
				T.showLong(this, "登录成功");
				StaticParam.DENGLU = 1;
				startService(new Intent(this, XXService.class));
				// The stored main-view id picks the screen: 0 opens MainActivity and 1 opens
				// MainGridView. Any other value opens neither, but the activity still finishes.
				String str = PreferenceUtils.getMain_id(this);
				if (str != null && !str.equals("")) {
					StaticParam.MAINVIEW_ID = Integer.parseInt(str);
				}
				if (StaticParam.MAINVIEW_ID == 0) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				} else if (StaticParam.MAINVIEW_ID == 1) {
					Intent intent = new Intent(this, MainGridView.class);
					startActivity(intent);
				}
				finish();
			}
		}

	}

	/**
	 * Parses the four directory arrays into lists, bundles them in a SynDataObj, and replaces the
	 * "tzoa" database with them. It then calls getLogin. Any exception closes the dialog and shows
	 * a sync-failure toast, so getLogin is not reached.
	 */
	private void SynData(JSONObject jsonObject) {
		JSONObject jsonUser = null;
		JSONArray array = null;
		try {
			jsonUser = jsonObject.getJSONObject("result").getJSONObject(
					"nameAndDept");
			StaticParam.USER_NAME = jsonUser.getString("realname");
			StaticParam.USER_ROLE = jsonUser.getString("rolename");
			// Replaces the user id from the login reply with portid.
			StaticParam.USER_ID = jsonUser.getString("portid");

			GroupDao GD;
			ArrayList<GroupDao> listGroup = new ArrayList<GroupDao>();

			DeptDao DD;
			ArrayList<DeptDao> listDept = new ArrayList<DeptDao>();

			BmksDao BD;
			ArrayList<BmksDao> listBmks = new ArrayList<BmksDao>();

			PersonDao PD;
			ArrayList<PersonDao> listPerson = new ArrayList<PersonDao>();

			SynDataObj SD = new SynDataObj();
			// Top-level departments (deptlevone) become GroupDao rows; every field is read as a
			// string.
			array = jsonObject.getJSONObject("result").getJSONArray("deptlevone");
			for (int i = 0; i < array.length(); i++) {
				GD = new GroupDao();
				GD.setGroupID(array.getJSONObject(i).getString("id"));
				GD.setGroupName(array.getJSONObject(i).getString("departname"));
				GD.setGroupOrder(array.getJSONObject(i).getString("px"));
				listGroup.add(GD);
			}

			array = jsonObject.getJSONObject("result")
					.getJSONArray("deptlevtwo");
			for (int i = 0; i < array.length(); i++) {
				DD = new DeptDao();
				DD.setDeptID(array.getJSONObject(i).getString("id"));
				DD.setDeptName(array.getJSONObject(i).getString("departname"));
				DD.setGroupID(array.getJSONObject(i).getString("parentdepartid"));
				// org.json returns "null" as text for JSON null, so an empty, missing-value or
				// "null" px gets order 999; any other px must parse as an int.
				if (array.getJSONObject(i).getString("px") == null
						|| array.getJSONObject(i).getString("px").equals("")
						|| array.getJSONObject(i).getString("px").equals("null"))
					DD.setOrderid(999);
				else
					DD.setOrderid(Integer.parseInt(array.getJSONObject(i)
							.getString("px")));
				// A non-numeric org_type throws NumberFormatException and aborts the whole sync.
				DD.setOrg_type(Integer.parseInt(array.getJSONObject(i)
						.getString("org_type")));
				DD.setIsgw(1);
				listDept.add(DD);
			}

			array = jsonObject.getJSONObject("result").getJSONArray("bmks");
			for (int i = 0; i < array.length(); i++) {
				BD = new BmksDao();
				// Both ksid and ksbm take the same "id" value.
				BD.setKsid(array.getJSONObject(i).getString("id"));
				BD.setKsbm(array.getJSONObject(i).getString("id"));
				BD.setKsname(array.getJSONObject(i).getString("departname"));
				BD.setParent_depid(array.getJSONObject(i).getString(
						"parentdepartid"));
				BD.setPx(array.getJSONObject(i).getString("px"));
				listBmks.add(BD);
			}

			array = jsonObject.getJSONObject("result").getJSONArray("person");
			for (int i = 0; i < array.length(); i++) {
				PD = new PersonDao();
				// Rows whose account is "demo_user" are left out of the directory.
				if (array.getJSONObject(i).getString("account").equals("demo_user")) {// 跳过该账号的人员
					continue;
				} else {
					PD.setpID(array.getJSONObject(i).getString("id"));
					PD.setDepID(array.getJSONObject(i).getString("org_id"));
					PD.setUserName(array.getJSONObject(i).getString("realname"));
					PD.setMobilePhone(array.getJSONObject(i).getString(
							"mobilePhone"));
					PD.setTelPhone(array.getJSONObject(i).getString("officePhone"));
					PD.setIsLeader("0");
					PD.setLoginName(array.getJSONObject(i).getString("account"));
					PD.setMobile2(array.getJSONObject(i).getString("mobilePhone2"));
					PD.setDh1(array.getJSONObject(i).getString("dh1"));
					PD.setDh2(array.getJSONObject(i).getString("dh2"));
					PD.setTelHome(array.getJSONObject(i).getString("homePhone"));
					PD.setPosition(array.getJSONObject(i).getString("zw"));
					// An empty or "null" px gives people order 1, not the 999 used for
					// departments.
					if (array.getJSONObject(i).getString("px") == null
							|| array.getJSONObject(i).getString("px").equals("")
							|| array.getJSONObject(i).getString("px")
							.equals("null"))
						PD.setOrderid(1);
					else
						PD.setOrderid(Integer.parseInt(array.getJSONObject(i)
								.getString("px")));
					PD.setTxl(0);
					listPerson.add(PD);
				}
			}

			SD.setListGroup(listGroup);
			SD.setListDept(listDept);
			SD.setListBmks(listBmks);
			SD.setListPerson(listPerson);

			// The old database is deleted first, so the helper recreates it and WriteSynData
			// writes into an empty database; it is closed before the connection step starts.
			getApplicationContext().deleteDatabase("tzoa");
			DatabaseHelper helper = new DatabaseHelper(this);
			SQLiteDatabase db = helper.getWritableDatabase();
			helper.WriteSynData(db, SD);
			db.close();
			getLogin();
		} catch (Exception e) {
			e.printStackTrace();
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			Toast.makeText(LoginActivity.this, "数据同步失败，请重试！",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the server for the current app version on a worker thread and passes the reply to
	 * uhandler as what 4. Exceptions are only printed, so no update prompt appears.
	 */
	public void updateApp() {
		new Thread(){
			public void run() {
				try {
					JSONObject json_params = new JSONObject();
					JSONObject jsonResult = HttpComm.getData("appSession", json_params);

					Message msg = new Message();
					msg.what = 4;
					msg.obj = jsonResult;
					uhandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Compares the installed versionCode, or 1 if the package info can't be read, with the server
	 * value parsed as a float. For example, "12" becomes 12.0 and an installed 11 shows the
	 * prompt. A non-numeric value throws into uhandler's catch.
	 */
	protected void Update(String versionCode,final String linkStr) {
		if (versionCode == null || linkStr == null) {
			new AlertDialog.Builder(this).setMessage("数据加载失败，请确保网络、服务正常！")
					.show();
			Log.e(this.toString() + ":onPostExecute()", "数据加载失败，请确保网络、服务正常！");
			return;
		}
		PackageManager pm = getPackageManager();
		PackageInfo packinfo = null;
		try {
			packinfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
		}
		int ver = packinfo != null ? packinfo.versionCode : 1;
		float v = Float.valueOf(versionCode);
		if (ver < v) {
			// The negative button does nothing beyond the dialog's own dismissal; the positive
			// button opens the download link with ACTION_VIEW in a new task and finishes this
			// activity.
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("扬州发改委app已发布新版本，是否下载更新？")
					.setNegativeButton("退出应用",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

								}
							})
					.setPositiveButton("确认更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(linkStr));
									startActivity(intent);
									finish();
								}
							}).show();
		}
	}

	/**
	 * 更新App应用信息
	 */
	private Handler uhandler = new Handler() {
		// A null reply shows an alert; errorCode 0 passes the cleaned version and link to Update;
		// other codes are ignored, and any exception is swallowed.
		public void handleMessage(android.os.Message msg) {
			JSONObject jsonResult = (JSONObject) msg.obj;
			if (msg.what == 4) {
				try {
					if (jsonResult == null) {
						new AlertDialog.Builder(LoginActivity.this)
								.setMessage("信息详情加载失败，请确保网络、服务正常！").show();
						return;
					}
					if (jsonResult.getInt("errorCode") == 0) {
						Log.i("版本更新返回字段", jsonResult.toString());
						JSONObject dataobj = new JSONObject();
						dataobj = jsonResult.getJSONObject("result");
						String VersionCode = new String(dataobj
								.getString("appbbh").replace("\\", ""));
						String link = dataobj.getString("appPath").replace(
								"\\", "");
						Update(VersionCode, link);
					}
				} catch (Exception e) {
				}
			}
		};
	};

	/**
	 * 通过在SharedPreferences实现对密码的存储
	 * @param Guestpassword
	 *            要保存的手势密码
	 */
	private void setGuestPwd(String Guestpassword) {
		// 实例化SharedPreferences对象（参数1：存储文件的名称，参数2：文件的打开方式(默认：当前应用程序可以对所存储的数据进行读写操作)）

		SharedPreferences mySharePreferences = getSharedPreferences(
				(getClass().getName()), Activity.MODE_PRIVATE);

		// 实例化SharedPreferences.Editor对象（第二步中所返回的SharedPreferences对象）
		SharedPreferences.Editor editor = mySharePreferences.edit();

		// 用putString的方法保存数据
		editor.putString("password", Guestpassword);

		// 提交当前数据
		editor.commit();
	}

	/**
	 * Unbinds from the service and stops the timer, so no timeout message is posted to this
	 * finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindXMPPService();
		if (mLoginOutTimeProcess != null) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}
	}
}
