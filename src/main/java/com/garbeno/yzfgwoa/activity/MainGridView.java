/*
 * Shows the home screen: a grid of the user's channels, each with an icon and, for some, a
 * pending-item count, and opens a channel's screen when a tile is tapped. On create it starts a
 * background version check whose reply goes to uhandler and may offer a download. Each resume
 * starts a background count request whose reply goes to mHandler, which sets the launcher badge to
 * the summed counts and then rebuilds the grid from USERCHANNElLIST. The counts are kept in string
 * fields so that getData can attach them to tiles, and screenFor picks a channel's target screen
 * from the user's role.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.CC.CCApproveActivity;
import com.garbeno.yzfgwoa.activity.CC.MyCCActivity;
import com.garbeno.yzfgwoa.activity.Supplies.MySuppliesActivity;
import com.garbeno.yzfgwoa.activity.Supplies.SuppliesApproveActivity;
import com.garbeno.yzfgwoa.activity.attendance.AttendanceActivity;
import com.garbeno.yzfgwoa.activity.car.CarApproveActivity;
import com.garbeno.yzfgwoa.activity.car.MyCarActivity;
import com.garbeno.yzfgwoa.activity.dinner.DinnerApproveActivity;
import com.garbeno.yzfgwoa.activity.dinner.MyDinnerActivity;
import com.garbeno.yzfgwoa.activity.documentTab.DocTabMainActivity;
import com.garbeno.yzfgwoa.activity.leave.LeaveApproveActivity;
import com.garbeno.yzfgwoa.activity.leave.MyLeaveActivity;
import com.garbeno.yzfgwoa.activity.log.LogListActivity;
import com.garbeno.yzfgwoa.activity.meetNotice.MeetingActivity;
import com.garbeno.yzfgwoa.activity.meeting.MeetingApproveActivity;
import com.garbeno.yzfgwoa.activity.meeting.MyMeetingActivity;
import com.garbeno.yzfgwoa.bean.ChannelInfoBean;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.person.TXLPersonActivity;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.GridViewGallery;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import static com.garbeno.yzfgwoa.common.StaticParam.CHAT_STATE;
import static com.garbeno.yzfgwoa.common.StaticParam.DEPT_ID;
import static com.garbeno.yzfgwoa.common.StaticParam.DEPT_NAME;
import static com.garbeno.yzfgwoa.common.StaticParam.USERCHANNElLIST;
import static com.garbeno.yzfgwoa.common.StaticParam.USER_ID;
import static com.garbeno.yzfgwoa.common.StaticParam.USER_NAME;
import static com.garbeno.yzfgwoa.common.StaticParam.USER_ROLE;

/**
 * 主页面
 */

public class MainGridView extends Activity {


	/**
	 * Tapping this view opens SettingActivity; its listener is set again each time initViews runs.
	 */
	private TextView icon;
	// 用户名
	private TextView tv_name;
	// 单位名
	private TextView tv_dw;
	// 条目
	private GridViewGallery mGallery;
	private LinearLayout mLayout;
	//公文显示数量
	private String ur_doc = "";
	//通知公告数量
	private String ur_not = "";
	//邮件数量
	private String ur_mail = "";
	//用车数量
	private String ur_car = "";
	//用餐数量
	private String ur_dinner = "";
	//用假数量
	private String ur_leave = "";
	//出差数量
	private String ur_cc = "";
	//耗材数量
	private String ur_supplies = "";
	//自动登陆标识
	private String autolog_flag = "";
	private String noticeTotal = "";
	//会议通知待阅读数量
	private String ur_meetTotal = "";
	//待审批会议室数量
	private String ur_toApproveNum = "";
	/**
	 * Tiles built by getData and handed to the gallery; it is replaced on every rebuild.
	 */
	private List<ChannelInfoBean> list;
	/**
	 * Preferences file "test", read once in onCreate for the autologin flag, which defaults to
	 * "s".
	 */
	private SharedPreferences sp_pass;

	/**
	 * Set in onCreate to the most recently created screen; the dialogs in uhandler and Update are
	 * built on it.
	 */
	public static MainGridView instance;
	/**
	 * True from onStart until onDestroy; onStop does not clear it, so it stays true while the
	 * screen is in the background.
	 */
	public static boolean Main_active = false;
	/**
	 * Registered only by Keeplive; the filter is a field, so every Keeplive call adds its actions
	 * to the same filter.
	 */
	OnePixelReceiver mOnepxReceiver = new OnePixelReceiver();
	IntentFilter intentFilter = new IntentFilter();

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// initCount and updateApp run at the same time: each hands its own reply on in its message.
			JSONObject jsonResult = (JSONObject) msg.obj;
			// Only initCount posts what 1, and only those messages carry counts.
			if (msg.what == 1) {
				try {
					// If the reply is null or errorCode is non-zero, an alert is shown and the
					// count fields keep their previous values, which start as "".
					if (jsonResult != null
					        && jsonResult.getInt("errorCode") == 0) {
						JSONObject results;
						results = jsonResult.getJSONObject("result");
						ur_doc = results.getString("gwTotal");
						ur_not = results.getString("noticeTotal");
						ur_mail = results
						        .getString("mailTotal");
						ur_dinner = results
						        .getString("mealtotal");
						ur_car = results.getString("cartotal");
						ur_leave = results
						        .getString("leavetotal");
						ur_cc = results.getString("cctotal");
						ur_supplies = results
						        .getString("supplytotal");
						ur_meetTotal = results.getString("meettotal");
						ur_toApproveNum = results.getString("toApproveNum");
						// Example: gwTotal "3", noticeTotal "2" and every other total "0" give 5,
						// which becomes the launcher badge number.
						int total = Integer.parseInt(ur_doc)
						        + Integer.parseInt(ur_not)
						        + Integer.parseInt(ur_mail)
						        + Integer.parseInt(ur_dinner)
						        + Integer.parseInt(ur_car)
						        + Integer.parseInt(ur_leave)
						        + Integer.parseInt(ur_cc)
						        + Integer.parseInt(ur_supplies)
						        + Integer.parseInt(ur_meetTotal)
								+ Integer.parseInt(ur_toApproveNum);
						if (total == 0) {
							ShortcutBadger.applyCount(MainGridView.this, 0);
						} else {
							ShortcutBadger.applyCount(MainGridView.this, total);
						}

					} else {
						new AlertDialog.Builder(MainGridView.this)
						.setMessage("信息详情加载失败，请确保网络、服务正常！")
						.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs for every message, even after a failure, so the grid is rebuilt with the last
			// stored counts; the first grid is built here and not in onCreate.
			list = getData();
			initViews();
			super.handleMessage(msg);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_gridview);
		// Assigned before updateApp starts, so the dialogs of the version check have a screen to
		// attach to.
		instance = this;
		sp_pass = getSharedPreferences("test", Context.MODE_PRIVATE);
		autolog_flag = sp_pass.getString("autologin", "s");
		// Only the version check starts here; counts and the grid wait for onResume.
		updateApp();
	}


	/**
	 * Called on every count reply, so it looks the views up again each time.
	 */
	private void initViews() {
		icon = (TextView) findViewById(R.id.icon);
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainGridView.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_dw = (TextView) findViewById(R.id.tv_dw);
		// Reads USER_NAME and DEPT_NAME from StaticParam as they stand when the grid is rebuilt.
		tv_name.setText("欢 迎 你，" + USER_NAME);
		tv_dw.setText("单      位：" + DEPT_NAME);
		mGallery = new GridViewGallery(this, list);
		mLayout = (LinearLayout) findViewById(R.id.ll_gallery);
		// Clearing first keeps exactly one gallery in the layout across repeated rebuilds.
		mLayout.removeAllViews();
		LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT,
		        LayoutParams.FILL_PARENT);
		mLayout.addView(mGallery, p);
	}

	/**
	 * 实例化系统息屏唤醒广播并注册
	 */
	public void Keeplive() {
		// Each call adds the same three actions again and registers the receiver once more.
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mOnepxReceiver, intentFilter);
	}

	// 按用户栏目生成宫格条目及点击跳转
	public List<ChannelInfoBean> getData() {
		String name = "";
		int id = 0;
		// Replaces the field with a fresh list; the returned list is that same object.
		list = new ArrayList<ChannelInfoBean>();
		String count = "";
		// Tiles follow the order of USERCHANNElLIST; tile ids start at 100, so the third channel
		// gets 102.
		for (int i = 0; i < USERCHANNElLIST.size(); i++) {
			name = USERCHANNElLIST.get(i).getName();
			// Picks an icon and a count by channel name; channels without pending items get "",
			// and a name matching nothing gets icon 0 and no count.
			if (name.equals("工作日志")) {
				id = R.drawable.qjgl;
				count = "";
			} else if (name.equals("公文处理")) {
				id = R.drawable.gwcl;
				count = ur_doc;
			} else if (name.equals("通知公告")) {
				id = R.drawable.tzgg;
				count = ur_not;
			} else if (name.equals("公文查询")) {
				id = R.drawable.gwcx;
				count = "";
			} else if (name.equals("通讯录")) {
				id = R.drawable.txl;
				count = "";
			} else if (name.equals("政务邮件")) {
				id = R.drawable.zwyj;
				count = ur_mail;
			} else if (name.equals("内部短信")) {
				id = R.drawable.nbjl;
				count = "";
			} else if (name.equals("政府期刊")) {
				id = R.drawable.jtqk;
				count = "";
			} else if (name.equals("个人日程")) {
				id = R.drawable.grrc;
				count = "";
			} else if (name.equals("公文收藏")) {
				id = R.drawable.d_save;
				count = "";
			} else if (name.equals("打卡签到")) {
				id = R.drawable.dkqd;
				count = "";
			} else if (name.equals("请假管理")) {
				id = R.drawable.qjgl;
				count = ur_leave;
			} else if (name.equals("出差管理")) {
				id = R.drawable.ccgl;
				count = ur_cc;
			} else if (name.equals("用餐管理")) {
				id = R.drawable.ycangl;
				count = ur_dinner;
			} else if (name.equals("用车管理")) {
				id = R.drawable.ycgl;
				count = ur_car;
			} else if (name.equals("耗材管理")) {
				id = R.drawable.hcgl;
				count = ur_supplies;
			} else if (name.equals("财政新闻")) {
				id = R.drawable.news;
				count = "";
			} else if (name.equals("会议通知")) {
				id = R.drawable.grrc;
				count = ur_meetTotal;
			}else if(name.equals("会议室管理")){
				id=R.drawable.nbjl;
				// This is an exact match, unlike the substring test in screenFor: a role string
				// that contains "会议室管理员" among other text opens the approval screen, but its tile
				// shows no count.
				if(USER_ROLE.equals("会议室管理员")){
					count = ur_toApproveNum;
				}else {
					count = "";
				}
			} else {
				id = 0;
				count = "";
			}
			ChannelInfoBean item = new ChannelInfoBean(name, id, i + 100, count);
			list.add(item);
			// The listener reads the name again from USERCHANNElLIST at the position it receives,
			// so that position must be an index into that list as it stands when the tile is
			// tapped.
			item.setOnClickListener(new ChannelInfoBean.onGridViewItemClickListener() {

				@Override
				public void ongvItemClickListener(int position) {
					Intent intent = new Intent();
					String name = USERCHANNElLIST.get(position).getName();
					Class<?> cls = screenFor(name);
					// A name with no screen makes the tap do nothing.
					if (cls == null) {
						return;
					}
					intent.setClass(MainGridView.this, cls);
					startActivity(intent);
				}
			});
		}
		return list;
	}

	/**
	 * The screen that a channel opens, by its name, as the grid and the drawer open it; null for a
	 * name that no screen has.
	 */
	public static Class<?> screenFor(String name) {
		// Stays null when no branch matches the name.
		Class<?> cls = null;
		if (name.equals("工作日志")) {
			cls = LogListActivity.class;
		} else if (name.equals("公文处理")) {
			cls = DocTabMainActivity.class;
		} else if (name.equals("通知公告")) {
			cls = NoticeActivity.class;
		} else if (name.equals("公文查询")) {
			cls = FileSearchActivity.class;
		} else if (name.equals("通讯录")) {
			cls = TXLPersonActivity.class;
			// CHAT_STATE is reset as a side effect of the lookup, whether or not the caller goes
			// on to start the screen.
			CHAT_STATE = 0;
		} else if (name.equals("政务邮件")) {
			cls = MailActivity.class;
		} else if (name.equals("内部短信")) {
			cls = ChatMainActivity.class;
		} else if (name.equals("政府期刊")) {
			cls = BookActivity.class;
		} else if (name.equals("个人日程")) {
			cls = ScheduleActivity.class;
		} else if (name.equals("公文收藏")) {
			cls = MyFavoriteActivity.class;
		} else if (name.equals("打卡签到")) {
			cls = AttendanceActivity.class;
		} else if (name.equals("请假管理")) {
			// Role tests are substring searches: a role containing any of the three titles gets
			// the approval screen, others get their own requests.
			if (USER_ROLE.indexOf("部门主管") > -1
			        || USER_ROLE.indexOf("委领导") > -1
			        || USER_ROLE.indexOf("镇领导") > -1) {
				cls = LeaveApproveActivity.class;
				CHAT_STATE = 0;
			} else {
				cls = MyLeaveActivity.class;
			}
		} else if (name.equals("出差管理")) {
			if (USER_ROLE.indexOf("部门主管") > -1
			        || USER_ROLE.indexOf("委领导") > -1
			        || USER_ROLE.indexOf("镇领导") > -1) {
				cls = CCApproveActivity.class;
				CHAT_STATE = 0;
			} else {
				cls = MyCCActivity.class;
			}
		} else if (name.equals("用餐管理")) {
			if (USER_ROLE.indexOf("部门主管") > -1
			        || USER_ROLE.indexOf("委领导") > -1
			        || USER_ROLE.indexOf("镇领导") > -1) {
				cls = DinnerApproveActivity.class;
				CHAT_STATE = 0;
			} else {
				cls = MyDinnerActivity.class;
			}
		} else if (name.equals("用车管理")) {
			// Car management uses its own role set, adding the two vehicle administrator titles
			// and leaving out "镇领导", and it leaves CHAT_STATE unchanged.
			if (USER_ROLE.indexOf("部门主管") > -1
			        || USER_ROLE.indexOf("委领导") > -1
					|| USER_ROLE.indexOf("车辆管理员") > -1
			        || USER_ROLE.indexOf("用车管理员") > -1) {
				cls = CarApproveActivity.class;
			} else {
				cls = MyCarActivity.class;
			}
		} else if (name.equals("耗材管理")) {
			if (USER_ROLE.indexOf("部门主管") > -1
			        || USER_ROLE.indexOf("委领导") > -1
			        || USER_ROLE.indexOf("镇领导") > -1) {
				cls = SuppliesApproveActivity.class;
				CHAT_STATE = 0;
			} else {
				cls = MySuppliesActivity.class;
			}
		} else if (name.equals("财政新闻")) {
			cls = NewsActivity.class;
		} else if (name.equals("会议通知")) {
			cls = MeetingActivity.class;
		} else if (name.equals("会议室管理")) {
			if (USER_ROLE.indexOf("会议室管理员") > -1) {
				cls = MeetingApproveActivity.class;
			} else {
				cls = MyMeetingActivity.class;
			}
		}
		return cls;
	}

	/**
	 * 数量初始化
	 */
	private void initCount() {

		// The request runs off the main thread; its reply, possibly null, reaches mHandler as what
		// 1.
		new Thread() {
			public void run() {
				try {
					JSONObject jsonResult1 = new JSONObject();
					jsonResult1.put("userid", USER_ID);
					jsonResult1.put("depid", DEPT_ID);
					JSONObject jsonResult = HttpComm.getData("initCount",
					                              jsonResult1);
					Message msg = new Message();
					msg.obj = jsonResult;
					msg.what = 1;
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					// On an exception no message is posted, so mHandler neither updates the badge
					// nor rebuilds the grid for this resume.
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Created on the main thread and fed only by updateApp with what 4.
	 */
	private Handler uhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonResult = (JSONObject) msg.obj;
			// A non-zero errorCode does nothing, and any exception here, including one thrown
			// inside Update, is silently dropped.
			if (msg.what == 4) {
				try {
					if (jsonResult == null) {
						new AlertDialog.Builder(instance)
						.setMessage("信息详情加载失败，请确保网络、服务正常！")
						.show();
					} else if (jsonResult.getInt("errorCode") == 0) {
						Log.i("版本更新返回字段",jsonResult.toString());
						JSONObject results = jsonResult.getJSONObject("result");
						String newMarkName = results
						        .getString("appbbh");
						// Removes every backslash, so "a\/b" becomes "a/b"; the path gets the same
						// treatment.
						String newMarkVersion = newMarkName.replace("\\", "");;
						String versionloa = results.getString("appPath");
						String versionPath = versionloa.replace("\\", "");
						Update(newMarkVersion, versionPath);
					}
				} catch (Exception e) {
				}
			}
		}
	};
	public void updateApp() {

		// Sends an empty request body; the server reply supplies the published version and
		// download path.
		new Thread() {
			public void run() {
				try {
					JSONObject jsonResult1 = new JSONObject();
					JSONObject jsonResult = HttpComm.getData("appSession",
					                              jsonResult1);
					Message msg = new Message();
					msg.obj = jsonResult;
					msg.what = 4;
					uhandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	protected void Update(final String newMarkName, final String versionPath) {
		if(newMarkName!=null&&versionPath!=null){
			// Falls back to 1 if the installed package cannot be read.
			int versionCode = 1;
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(
				        getPackageName(), 0);
				versionCode = pi.versionCode;
			} catch (Exception e) {
			}
			// Compares the installed integer code with the published version parsed as a float:
			// code 12 against "13" shows the dialog, while "12" or "11.5" shows nothing. A
			// non-numeric value throws here and is dropped by uhandler.
			if (versionCode < Float.valueOf(newMarkName)) {
				new AlertDialog.Builder(instance)
				.setTitle("提示")
				.setMessage("示例单位app已发布新版本，是否下载更新？")
				.setNegativeButton(
				        "退出应用",
				        new DialogInterface.OnClickListener() {
	
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
						        // Declining the download closes this screen.
						        finish();
	
					        }
				        })
				        .setPositiveButton(
				                "确认下载",
				                new DialogInterface.OnClickListener() {
				                	@Override
				                	public void onClick(DialogInterface dialog,
										int which) {
				                		final Intent intent = new Intent();
				                		// The download path is opened through ACTION_VIEW in a new
				                		// task by whatever app handles that URI, and then this
				                		// screen closes.
				                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                		intent.setAction("android.intent.action.VIEW");
				                		Uri content_url = Uri.parse(versionPath);
				                		intent.setData(content_url);
				                		startActivity(intent);
				                		MainGridView.this.finish();
				                	}
				                }).show();
			}
		}else {
			// Reached only when Update is called with a null version or path.
			new AlertDialog.Builder(instance)
			.setMessage("数据加载失败，请确保网络、服务正常！").show();
			Log.e(toString() + ":onPostExecute()", "数据加载失败，请确保网络、服务正常！");
		}
	}



	@Override
	protected void onResume() {
		// Every resume refreshes the counts and, through mHandler, rebuilds the grid and badge.
		initCount();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Main_active = true;
	}

	@Override
	protected void onDestroy() {
		Main_active = false;
		super.onDestroy();
	}

}
