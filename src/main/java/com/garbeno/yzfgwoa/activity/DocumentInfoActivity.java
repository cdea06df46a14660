/*
 * Shows one official document's details in three tabs. onCreate reads the document, flow and
 * co-sign ids from the launching intent. It then shows a loading dialog the user cannot cancel and
 * starts a background request for the detail. For a document still waiting to be received, it also
 * starts a second request that marks it received. Both worker threads post their JSON replies to
 * mHandler on the UI thread, which parses the detail into docDetailDao and then calls
 * initTabWidget to build the tabs. A popup menu anchored on the title-bar button switches between
 * the tabs by tag.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.DocAttachmentDao;
import com.garbeno.yzfgwoa.bean.DocDetailDao;
import com.garbeno.yzfgwoa.bean.DocInfoItem;
import com.garbeno.yzfgwoa.bean.YbDao;
import com.garbeno.yzfgwoa.bean.YblcDao;
import com.garbeno.yzfgwoa.bean.YbyjDao;
import com.garbeno.yzfgwoa.bean.ZbDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.fragment.FragmentActivity1;
import com.garbeno.yzfgwoa.fragment.FragmentActivity2;
import com.garbeno.yzfgwoa.fragment.FragmentActivity3;
import com.garbeno.yzfgwoa.utils.HttpComm;
import com.garbeno.yzfgwoa.view.DocInfoPopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公文详情信息
 */
public class DocumentInfoActivity extends TabActivity implements
		PopupWindow.OnDismissListener {
	/** activity实例 */
	public static DocumentInfoActivity instance;
	/** 返回按钮 */
	private ImageButton back_btn;
	/** 标题 */
	private TextView top_title;
	/** popwindow按钮 */
	private ImageButton top_text;
	/** 显示菜单PopupWindow */
	private DocInfoPopupWindow docPopupWindow = null;

	/** 文档ID */
	private String docuid;
	/** 获取公文类别 */
	private String type;
	/** 流转id */
	private String lzid;
	/** 会签id */
	private String ybid;
	/** 领导批示能否操作 */
	private String getDsAndDbList;

	/**
	 * Assigned only in initTabWidget, after a successful detail reply; OnclickTestListener
	 * switches tabs through it.
	 */
	private TabHost tabHost;

	/** 公文详情信息 */
	private DocDetailDao docDetailDao = new DocDetailDao();
	/** 传阅信息 */
	private YbDao yd = new YbDao();

	/**
	 * Created by showDialog in onCreate and closed by mHandler once the detail message has been
	 * handled.
	 */
	private Dialog progressDialog;

	private JSONObject jsonResult = null;

	/**
	 * This Handler is created with the activity on the UI thread, so handleMessage runs there.
	 * what=1 carries the document detail reply and what=2 carries the mark-received reply, each
	 * in its own message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each worker thread uses the same what code on its success path and its exception
			// path, so obj is either the reply or null from an empty message; null takes the alert
			// branch in both cases.
			JSONObject jsonResult = (JSONObject) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					// A missing errorCode makes getInt throw. That is caught below, logged,
					// and an alert is shown.
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						Log.i("公文详情返回字段--------", jsonResult.toString());
						JSONObject json = jsonResult.getJSONObject("result");

						// Every field below is read with getString or getJSONArray, so one missing
						// key jumps to the catch block, leaving docDetailDao partly filled and no
						// tabs built.
						JSONObject doc = json.getJSONObject("doc");
						/** 获取传阅信息 */
						YbyjDao ybyjDao = new YbyjDao();
						// The reply has no reading-opinion data, so this object holds empty
						// strings; its dbType still reaches the first tab as an empty string.
						ybyjDao.setDbType("");
						ybyjDao.setSwTime("");
						ybyjDao.setYbyj("");
						/** 获取详情信息 */
						DocInfoItem dii = new DocInfoItem();
						dii.setContent(doc.getString("docBody"));
						dii.setDocNO(doc.getString("wh"));
						// Set to true whatever the size of attList.
						dii.setHasAttach(true);
						dii.setDocuID(doc.getString("id"));
						dii.setTitle(doc.getString("title"));
						dii.setGwBodyPath(doc.getString("gwBodyPath"));
						dii.setGwBodyPrefix(doc.getString("gwBodyPrefix"));
						dii.setPubTime(doc.getString("send_time"));
						dii.setPubDept(doc.getString("sender_dep_name"));

						dii.setWriteId("");
						dii.setWritePath("");
						dii.setNbyj(doc.getString("nbyj"));
						dii.setHwmID(doc.getString("hwmID"));
						dii.setActionName(doc.getString("actionName"));
						/** 取服务端返回JSON中的附件部分 */
						JSONArray jsonAryAttach = doc.getJSONArray("attList");
						ArrayList<DocAttachmentDao> at = new ArrayList<DocAttachmentDao>();
						// Entries keep server order: an attList of two objects gives two
						// DocAttachmentDao items with attachPath and attachmenttitle copied in
						// that order, and an empty array gives an empty list.
						for (int i = 0; i < jsonAryAttach.length(); i++) {
							JSONObject obj = (JSONObject) jsonAryAttach.get(i);
							DocAttachmentDao attachment = new DocAttachmentDao();
							attachment.setAttachpath(obj.getString("attachPath"));
							attachment.setAttachtitle(obj.getString("attachmenttitle"));
							at.add(attachment);
						}

						/** 获取传阅信息列表中的传阅部分 */
						JSONArray jsonAryYb = jsonResult.getJSONObject("result")
								.getJSONArray("ybList");
						// The read/handle and transfer lists come from result, not from doc; each
						// entry is tagged with a fixed flag (阅办 here, 转办 for the transfer list) so
						// the two kinds can be told apart.
						ArrayList<YbDao> ybList = new ArrayList<YbDao>();
						for (int i = 0; i < jsonAryYb.length(); i++) {
							JSONObject obj = (JSONObject) jsonAryYb.get(i);
							YbDao ybItem = new YbDao();
							/** 处理类型名称 */
							ybItem.setActionlxName(obj.getString("actionlxName"));
							/** 办理人名称 */
							ybItem.setBlruserName(obj.getString("blruserName"));
							/** 办理结果 */
							ybItem.setBlresult(obj.getString("blresult"));
							/** 办理时间 */
							ybItem.setBltime(obj.getString("bltime"));
							/** 类型 阅办 转办 */
							ybItem.setFlag("阅办");
							/** 操作代码 */
							ybItem.setYbtype(obj.getString("ybtype"));
							/** 操作名称 */
							ybItem.setYbtypeName(obj.getString("ybtypeName"));
							/** 转发时间 */
							ybItem.setZftime(obj.getString("zftime"));
							/** 转发人姓名 */
							ybItem.setZfrName(obj.getString("zfruserName"));
							ybList.add(ybItem);
						}
						/** 获取传阅信息列表中的转办部分 */
						JSONArray jsonAryZb = jsonResult.getJSONObject("result")
								.getJSONArray("zbList");
						ArrayList<ZbDao> zbList = new ArrayList<ZbDao>();
						for (int i = 0; i < jsonAryZb.length(); i++) {
							JSONObject obj = (JSONObject) jsonAryZb.get(i);
							ZbDao zbItem = new ZbDao();
							/** 处理类型名称 */
							zbItem.setActionlxName(obj.getString("actionlxName"));
							/** 办理人名称 */
							zbItem.setBlruserName(obj.getString("blruserName"));
							/** 办理结果 */
							zbItem.setBlresult(obj.getString("blresult"));
							/** 类型 阅办 转办 */
							zbItem.setFlag("转办");
							/** 操作代码 */
							zbItem.setYbtype(obj.getString("ybtype"));
							/** 操作名称 */
							zbItem.setYbtypeName(obj.getString("ybtypeName"));
							/** 转发时间 */
							zbItem.setZftime(obj.getString("zftime"));
							/** 办理时间 */
							zbItem.setBltime(obj.getString("bltime"));
							/** 转发人姓名 */
							zbItem.setZfrName(obj.getString("zfruserName"));
							zbList.add(zbItem);
						}

						// Groups both lists into one flow object; initTabWidget later hands it to
						// the second tab through StaticParam.
						YblcDao yblc = new YblcDao();
						/** 获取传阅信息列表 */
						yblc.setYbDao(ybList);
						/** 获取转办信息列表 */
						yblc.setZbDao(zbList);

						docDetailDao.setYbDao(ybyjDao);
						docDetailDao.setDadDao(at);
						docDetailDao.setDeDao(dii);
						docDetailDao.setyDao(yblc);
						docDetailDao.setIsFavorite(doc.getString("isFavorite"));

						// Must come after all the docDetailDao setters, because it copies every
						// value from there into the tab intents.
						initTabWidget();
					} else {
						new AlertDialog.Builder(DocumentInfoActivity.this)
								.setMessage("信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					new AlertDialog.Builder(DocumentInfoActivity.this)
							.setMessage("信息详情加载失败，请确保网络、服务正常！").show();
				}
				break;
			case 2:
				try {
					// A failed mark-received call only shows an alert and does not stop the detail
					// load; if errorCode is absent, the JSONException is printed and no alert
					// appears.
					if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
						new AlertDialog.Builder(DocumentInfoActivity.this)
								.setMessage("公文接收失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// This runs after every detail message, including after a JSONException has been
			// caught, but not after the mark-received reply. The dialog cannot be cancelled by the
			// user, so this call is what closes it.
			if (msg.what != 2) {
				progressDialog.dismiss();
			}
			super.handleMessage(msg);
		}
	};

	/** 获取控件id层 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.documentinfo);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// 文档ID
		docuid = bundle.getString("docuid");
		// 公文类别
		type = bundle.getString("type");
		// 流转id
		lzid = bundle.getString("lzid");
		// 会签id
		ybid = bundle.getString("ybid");
		// 领导批示能否操作
		getDsAndDbList = bundle.getString("getDsAndDbList");

		// Stored before initData starts, because the detail request reads the id from StaticParam
		// rather than from this field.
		StaticParam.DOC_VIEW_ID = docuid;

		// The dialog must exist before any request starts. mHandler dismisses progressDialog after
		// the detail message, so a reply arriving before showDialog had run would have no dialog
		// to dismiss.
		showDialog();
		// The two requests run on separate threads, so their replies may arrive in either order;
		// neither handler branch depends on the other.
		if (type.equals("待收公文")) {
			doReceive();
		}
		initData();
		// Replies are handled on this same UI thread only after onCreate returns, so the views set
		// up here exist before initTabWidget runs.
		initView();
	}

	/** 初始化页面控件 */
	private void initView() {

		// Created once per activity; this activity is registered as its dismiss listener, and
		// onDismiss does nothing.
		docPopupWindow = new DocInfoPopupWindow(this);
		docPopupWindow.setOnDismissListener(this);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("公文详情");

		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnPopwindow();
			}
		});
	}

	/** 初始化数据层 */
	private void initData() {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject jsonParam = new JSONObject();
					// The document id comes from StaticParam, set in onCreate, while user and
					// department ids come from StaticParam too; ybid is the value taken from the
					// intent.
					jsonParam.put("docuid", StaticParam.DOC_VIEW_ID);
					jsonParam.put("userid", StaticParam.USER_ID);
					jsonParam.put("depid", StaticParam.DEPT_ID);
					jsonParam.put("ybid", ybid);
					// The request runs off the UI thread, and the reply goes back through
					// mHandler. If an exception is thrown here, an empty message 1 reports the
					// failure.
					JSONObject jsonResult = HttpComm.getData("getDocDetial", jsonParam);
					Message message = new Message();
					message.obj = jsonResult;
					message.what = 1;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 操作接口 标记已收 */
	public void doReceive() {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject jsonParam = new JSONObject();
					jsonParam.put("userId", StaticParam.USER_ID);
					jsonParam.put("lzid", lzid);
					// Only the user id and the flow id lzid are sent; the reply, or an empty
					// message on any exception, arrives as what=2.
					JSONObject jsonResult = HttpComm.getData("doGwReceive", jsonParam);
					Message message = new Message();
					message.obj = jsonResult;
					message.what = 2;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 设置FragmentActivity相关信息层 */
	private void initTabWidget() {
		// The first tab receives the document fields as string extras plus the attachment list
		// under the key ret.
		Intent FragmentActivity1 = new Intent();
		FragmentActivity1.setClass(this, FragmentActivity1.class);

		Bundle bundle = new Bundle();
		// 标题
		bundle.putString("title", docDetailDao.getDeDao().getTitle());
		// 文号
		bundle.putString("docNO", docDetailDao.getDeDao().getDocNO());
		// 发文机关
		bundle.putString("pubDept", docDetailDao.getDeDao().getPubDept());
		// 发文时间
		bundle.putString("pubTime", docDetailDao.getDeDao().getPubTime());
		// 公文ID
		bundle.putString("docuID", docDetailDao.getDeDao().getDocuID());
		// 内容
		bundle.putString("content", docDetailDao.getDeDao().getContent());
		// 传阅
		bundle.putString("dbType", docDetailDao.getYbDao().getDbType());
		// 重点关注
		bundle.putString("isFavorite", docDetailDao.getIsFavorite());
		// 公文类别
		bundle.putString("type", type);

		bundle.putString("ybid", ybid);
		// 正文地址 gwBodyPath
		// 正文地址前缀 gwBodyPrefix
		bundle.putString("gwBodyPath", docDetailDao.getDeDao().getGwBodyPath());
		bundle.putString("gwBodyPrefix",
				docDetailDao.getDeDao().getGwBodyPrefix());
		// 手写PATH
		bundle.putString("writePath", "");
		// 手写ID
		bundle.putString("writeId", "");
		// 领导批示能否操作
		bundle.putString("getDsAndDbList", getDsAndDbList);
		// 拟办意见
		bundle.putString("nbyj", docDetailDao.getDeDao().getNbyj());
		bundle.putString("hwmID", docDetailDao.getDeDao().getHwmID());
		bundle.putString("actionName", docDetailDao.getDeDao().getActionName());
		FragmentActivity1.putExtras(bundle);
		FragmentActivity1.putExtra("ret", docDetailDao.getDadDao());

		Intent FragmentActivity2 = new Intent();
		FragmentActivity2.setClass(this, FragmentActivity2.class);
		// The second tab gets no extras; it receives the flow object through two StaticParam
		// fields, both set to the same YblcDao.
		StaticParam.YBLCDAO = docDetailDao.getyDao();
		StaticParam.actionData = docDetailDao.getyDao();

		Intent FragmentActivity3 = new Intent();
		FragmentActivity3.setClass(this, FragmentActivity3.class);
		// The third tab receives only the attachment list, under the same key ret as the first.
		FragmentActivity3.putExtra("ret", docDetailDao.getDadDao());

		tabHost = getTabHost();

		setIndicator(0, FragmentActivity1);
		setIndicator(1, FragmentActivity2);
		setIndicator(2, FragmentActivity3);
		// Tags are the indexes as strings, 0, 1 and 2, so this opens the details tab, matching the
		// tags OnclickTestListener selects.
		tabHost.setCurrentTabByTag("0");
	}

	/** 设置tab */
	private void setIndicator(int i, Intent it) {
		View tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(
				R.layout.documentinfo, null);

		// The tag is String.valueOf(i), so i=1 gives the tag 1, which OnclickTestListener uses for
		// the flow tab.
		TabHost.TabSpec spec = tabHost.newTabSpec(String.valueOf(i))
				.setIndicator(tabIndicator).setContent(it);
		tabHost.addTab(spec);
	}

	/** pop */
	private void OnPopwindow() {
		// 首先判断PopupWindow是否为空
		if (docPopupWindow == null) {
			return;
		}
		int[] location = new int[2];
		// 获取控件top_text的位置
		View layout2 = findViewById(R.id.top_text);

		if (layout2 != null) {
			layout2.getLocationOnScreen(location);
		}
		docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		// Drops the menu below the title button, shifted 10 pixels to the right and not shifted
		// down.
		docPopupWindow.showAsDropDown(layout2, 10, 0);
	}

	/**
	 * 切换tab并隐藏PopupWindow
	 * 
	 * @param v
	 */
	public void OnclickTestListener(View v) {
		// Any other view id leaves the current tab unchanged and only closes the popup.
		switch (v.getId()) {
		case R.id.layoutSeclect1:// 详情
			tabHost.setCurrentTabByTag("0");
			break;
		case R.id.layoutSeclect2:// 流程
			tabHost.setCurrentTabByTag("1");
			break;
		case R.id.layoutSeclect3:// 附件
			tabHost.setCurrentTabByTag("2");
			break;
		default:
			break;
		}
		// 取消PopupWindow
		if (docPopupWindow != null) {
			docPopupWindow.dismiss();
		}

	}

	private void showDialog() {
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(false);
		// The transparent window background makes only the content of R.layout.dialog visible
		// around the loading text.
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("    加载中     ");
		progressDialog.show();
	}

	/**
	 * Required by PopupWindow.OnDismissListener; closing the menu needs no further work here.
	 */
	@Override
	public void onDismiss() {
	}

}
