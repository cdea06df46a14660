/*
 * Shows one document's detail as three tabs. onCreate reads the document id, list type and flow
 * ids from the launching intent. It starts a receive request when the type is 待收公文, then shows a
 * loading dialog and starts the detail request. Both worker threads post their replies to mHandler
 * on the main thread. Message 1 carries the detail JSON, which is parsed into docDetailDao before
 * initTabWidget builds the tabs from it; message 2 only reports a failed receive. The tabs get
 * their data from intent extras and from StaticParam fields written here, so docDetailDao must be
 * filled before initTabWidget runs.
 */
package com.garbeno.yzfgwoa.activity.documentTab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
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
import com.garbeno.yzfgwoa.utils.DensityUtil;
import com.garbeno.yzfgwoa.utils.HttpComm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:公文详情主Activity
 */
public class DocInfoMainActivity extends TabActivity {
  private Context mContext;
  private TabHost tabHost;
  private JSONObject jsonResult;
  /**
   * Points at the most recently created instance; it is assigned in onCreate.
   */
  public static DocInfoMainActivity instance;
  /**
   * Filled by the message-1 branch of mHandler and read by initTabWidget. It holds the document
   * item, the attachment list, a blank opinion item, the reading and transfer flow, and the
   * favorite flag.
   */
  private DocDetailDao docDetailDao=new DocDetailDao();
  /**
   * Created and shown by showDialog, dismissed from mHandler.
   */
  private Dialog progressDialog;
    // 上一界面传过来的数据
    private String type;
    /**
     * Sent as the lzid parameter of the receive request in doReceive.
     */
    private String lzid;
    private String docuid;
    /**
     * Passed to the body tab unchanged, as is getDsAndDbList.
     */
    private String ybid;
    private String getDsAndDbList;
    private ImageButton back_btn, top_text;
    private TextView top_title;
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread and may touch the dialog and the tabs. A value of 1 in what marks a detail reply and
     * 2 a receive reply. obj is null when the worker thread threw and used sendEmptyMessage.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // This local shadows the field of the same name; only the message's own reply is used.
            JSONObject jsonResult = (JSONObject) msg.obj;
            switch (msg.what) {
                case 1:
                    try {
                        // errorCode 0 is the only success value. A null result or any other code
                        // shows the failure alert. A missing errorCode key throws, is logged and
                        // shows the alert too.
                        if (jsonResult != null
                                && (jsonResult.getInt("errorCode") == 0)) {
                            Log.i("公文详情返回字段--------", jsonResult.toString());
                            // getString, getJSONObject and getJSONArray throw JSONException when a
                            // key is missing. Any absent field therefore drops into the catch
                            // below, and no tabs are built.
                            JSONObject docObj = jsonResult.getJSONObject("result").getJSONObject("doc");
                            // The opinion item stays blank; initTabWidget reads only its dbType,
                            // which is passed to the body tab as an empty string.
                            YbyjDao ybyjItem=new YbyjDao();
                            ybyjItem.setDbType("");
                            ybyjItem.setSwTime("");
                            ybyjItem.setYbyj("");
                            DocInfoItem deDao = new DocInfoItem();
                            deDao.setContent(docObj.getString("docBody"));
                            deDao.setDocNO(docObj.getString("wh"));
                            deDao.setHasAttach(true);
                            deDao.setDocuID(docObj.getString("id"));
                            deDao.setTitle(docObj.getString("title"));
                            deDao.setGwBodyPath(docObj.getString("gwBodyPath"));
                            deDao.setGwBodyPrefix(docObj.getString("gwBodyPrefix"));
                            deDao.setPubTime(docObj.getString("send_time"));
                            deDao.setPubDept(docObj.getString("sender_dep_name"));
                            deDao.setWriteId("");
                            deDao.setWritePath("");
                            deDao.setNbyj(docObj.getString("nbyj"));
                            deDao.setHwmID(docObj.getString("hwmID"));
                            deDao.setActionName(docObj.getString("actionName"));
                            // Each attachment keeps only its path and title. An empty attList
                            // gives an empty list, which is still handed to the body and
                            // attachment tabs.
                            JSONArray fjObjArray = docObj.getJSONArray("attList");
                            ArrayList<DocAttachmentDao> fjlist=new ArrayList<DocAttachmentDao>();
                            for (int i = 0; i < fjObjArray.length(); i++) {
                                JSONObject fjObj = (JSONObject) fjObjArray.get(i);
                                DocAttachmentDao cItem = new DocAttachmentDao();
                                cItem.setAttachpath(fjObj.getString("attachPath"));
                                cItem.setAttachtitle(fjObj.getString("attachmenttitle"));
                                fjlist.add(cItem);
                            }
                            // Reading entries are tagged with the fixed flag 阅办 and transfer
                            // entries with 转办. The two kinds stay in separate lists inside
                            // YblcDao.
                            JSONArray ybObjArray = jsonResult.getJSONObject("result").getJSONArray("ybList");
                            ArrayList<YbDao> ybdaolist=new ArrayList<YbDao>();
                            for (int j = 0; j < ybObjArray.length(); j++) {
                                JSONObject ybObj = (JSONObject) ybObjArray.get(j);
                                YbDao ybcItem = new YbDao();
                                ybcItem.setActionlxName(ybObj.getString("actionlxName"));
                                ybcItem.setBlruserName(ybObj.getString("blruserName"));
                                ybcItem.setBlresult(ybObj.getString("blresult"));
                                ybcItem.setBltime(ybObj.getString("bltime"));
                                ybcItem.setFlag("阅办");
                                ybcItem.setYbtype(ybObj.getString("ybtype"));
                                ybcItem.setYbtypeName(ybObj.getString("ybtypeName"));
                                ybcItem.setZftime(ybObj.getString("zftime"));
                                ybcItem.setZfrName(ybObj.getString("zfruserName"));
                                ybdaolist.add(ybcItem);
                            }
                            JSONArray zbObjArray = jsonResult.getJSONObject("result").getJSONArray("zbList");
                            ArrayList<ZbDao> zbdaolist=new ArrayList<ZbDao>();
                            for (int k = 0; k < zbObjArray.length(); k++) {
                                JSONObject zbObj = (JSONObject) zbObjArray.get(k);
                                ZbDao zbcItem = new ZbDao();
                                zbcItem.setActionlxName(zbObj.getString("actionlxName"));
                                zbcItem.setBlruserName(zbObj.getString("blruserName"));
                                zbcItem.setBlresult(zbObj.getString("blresult"));
                                zbcItem.setFlag("转办");
                                zbcItem.setYbtype(zbObj.getString("ybtype"));
                                zbcItem.setYbtypeName(zbObj.getString("ybtypeName"));
                                zbcItem.setZftime(zbObj.getString("zftime"));
                                zbcItem.setBltime(zbObj.getString("bltime"));
                                zbcItem.setZfrName(zbObj.getString("zfruserName"));
                                zbdaolist.add(zbcItem);
                            }
                            // Bundles both flow lists; initTabWidget publishes this object through
                            // StaticParam for the flow tab.
                            YblcDao ylItem=new YblcDao();
                            ylItem.setYbDao(ybdaolist);
                            ylItem.setZbDao(zbdaolist);
                            docDetailDao.setYbDao(ybyjItem);
                            docDetailDao.setDadDao(fjlist);
                            docDetailDao.setDeDao(deDao);
                            docDetailDao.setyDao(ylItem);
                            docDetailDao.setIsFavorite(docObj.getString("isFavorite"));
                            // Reached only on a complete, successful reply. On any failure no tabs
                            // are added and the screen keeps just its title bar.
                            initTabWidget();
                        } else {
                            new AlertDialog.Builder(mContext).setMessage(
                                    "信息详情加载失败，请确保网络、服务正常！").show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new AlertDialog.Builder(mContext).setMessage(
                                "信息详情加载失败，请确保网络、服务正常！").show();
                    }
                    break;
                // A successful receive is silent. A reply without an errorCode key is only logged
                // here and shows no alert.
                case 2:
                    try {
                        if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
                            new AlertDialog.Builder(mContext).setMessage(
                                    "公文接收失败，请确保网络、服务正常！").show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // Runs after every message except the receive reply. progressDialog is created in onCreate before either
            // request thread is started.
            if (msg.what != 2) {
                progressDialog.dismiss();
            }
            super.handleMessage(msg);
        }
    };
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView adds content, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    ExitApplication.getInstance().addActivity(this);
    setContentView(R.layout.activity_doc_tab);
    mContext = this;
      instance=this;
        // The launching intent must carry extras with at least type set, because type.equals is
        // called on it below.
        Bundle bd=getIntent().getExtras();
        docuid=bd.getString("docuid");
        type=bd.getString("type");
        lzid=bd.getString("lzid");
        ybid=bd.getString("ybid");
        getDsAndDbList=bd.getString("getDsAndDbList");
        // Written before initData starts, because the detail thread reads the id from StaticParam
        // rather than from docuid.
        StaticParam.DOC_VIEW_ID=docuid;
        // The receive request and the detail request then run on separate threads at the same
        // time, so each hands its own reply on in its message.
        if(type.equals("待收公文")){
            doReceive();
        }
      showDialog();
    initData();
    // mHandler handles replies on this same main thread, so no reply can be processed before
    // onCreate returns. initView therefore always finishes before initTabWidget.
    initView();
  }
    /**
     * Sets up the title bar: a fixed title, a back button that finishes the activity, and a hidden
     * top_text button.
     */
    private void initView() {
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("公文详情");
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_text = (ImageButton) findViewById(R.id.top_text);
        top_text.setVisibility(View.GONE);
    }
    /**
     * Adds three tabs, each hosting an activity. Tag 0 is the body, FragmentActivity1, with the
     * document fields in a bundle and the attachments under ret. Tag 1 is the attachments,
     * FragmentActivity3, with the same list. Tag 2 is the flow, FragmentActivity2, whose intent
     * carries no extras.
     */
    private void initTabWidget() {
        tabHost = getTabHost();
        Intent fragment1Intent = new Intent(this,
                FragmentActivity1.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", docDetailDao.getDeDao().getTitle());
        bundle.putString("docNO", docDetailDao.getDeDao().getDocNO());
        bundle.putString("pubDept", docDetailDao.getDeDao().getPubDept());
        bundle.putString("pubTime", docDetailDao.getDeDao().getPubTime());
        bundle.putString("docuID", docDetailDao.getDeDao().getDocuID());
        bundle.putString("content", docDetailDao.getDeDao().getContent());
        bundle.putString("dbType", docDetailDao.getYbDao().getDbType());
        bundle.putString("isFavorite", docDetailDao.getIsFavorite());
        bundle.putString("type", type);
        bundle.putString("ybid", ybid);
        bundle.putString("gwBodyPath", docDetailDao.getDeDao().getGwBodyPath());
        bundle.putString("gwBodyPrefix", docDetailDao.getDeDao().getGwBodyPrefix());
        // The handwriting fields are always empty strings on this screen.
        bundle.putString("writePath", "");
        bundle.putString("writeId", "");
        bundle.putString("getDsAndDbList", getDsAndDbList);
        bundle.putString("nbyj", docDetailDao.getDeDao().getNbyj());
        bundle.putString("hwmID",docDetailDao.getDeDao().getHwmID());
        bundle.putString("actionName",docDetailDao.getDeDao().getActionName());
        // There is no putExtra overload for ArrayList, so this resolves to the Serializable one.
        // The DocAttachmentDao elements must therefore be serializable when the intent is used.
        fragment1Intent.putExtra("ret", docDetailDao.getDadDao());
        fragment1Intent.putExtras(bundle);
        // Only the first addTab is guarded. If it throws, the error is logged and the other two
        // tabs are still added, so child 0 of the tab widget becomes the attachment tab.
        try {
            TabSpec spec = tabHost.newTabSpec("0")
                    .setIndicator("公文正文", null).setContent(fragment1Intent);
            tabHost.addTab(spec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent fragment2Intent = new Intent();
        fragment2Intent.setClass(this, FragmentActivity3.class);
        fragment2Intent.putExtra("ret", docDetailDao.getDadDao());
        TabSpec spec2 = tabHost.newTabSpec("1").setIndicator("公文附件", null)
                .setContent(fragment2Intent);
        tabHost.addTab(spec2);
        Intent fragment3Intent = new Intent();
        fragment3Intent.setClass(this, FragmentActivity2.class);
        // The flow data reaches the flow tab only through these two StaticParam fields, so they
        // are set before its tab is added.
        StaticParam.YBLCDAO = docDetailDao.getyDao();
        StaticParam.actionData = docDetailDao.getyDao();
        TabSpec spec3 = tabHost.newTabSpec("2").setIndicator("阅办流程", null)
                .setContent(fragment3Intent);
        tabHost.addTab(spec3);

        // Gives each tab a height of 35dp, converted to pixels by DensityUtil, a white 12sp title
        // and a hidden icon. The loop uses getChildCount, so it follows however many tabs were
        // actually added.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = DensityUtil
                    .dip2px(mContext, 35);
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(this.getResources().getColorStateList(
                    android.R.color.white));
            ((ImageView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.icon))
                    .setVisibility(View.GONE);
        }

//		setCurrentTabByTag设置默认选中哪个tab   0 - 2
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget()
                            .getChildAt(i)
                            .setBackgroundDrawable(
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.oa_selector_tab_background2));
                }
            }
        });
        tabHost.setCurrentTabByTag("0");
        // Gives child 0 the selected background and every other tab the plain one, matching the
        // default selection of tag 0.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            if (i == 0) {
                tabHost.getTabWidget()
                        .getChildAt(i)
                        .setBackgroundDrawable(
                                getResources().getDrawable(
                                        R.drawable.tab_selected_bg));
            } else {
                tabHost.getTabWidget()
                        .getChildAt(i)
                        .setBackgroundDrawable(
                                getResources().getDrawable(
                                        R.drawable.tab_widget_background));
            }
        }

    }

    /**
     * Loads the document detail off the UI thread. A null result or an exception still posts
     * message 1, and the handler turns it into the failure alert.
     */
    private void initData() {
        new Thread() {

            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("docuid", StaticParam.DOC_VIEW_ID);
                    params.put("userid", StaticParam.USER_ID);
                    params.put("depid", StaticParam.DEPT_ID);
                    // This blocking network call runs on the worker thread. The reply goes to the
                    // UI thread in msg.obj and is never stored in a field from here.
                    JSONObject jsonResult = HttpComm.getData("getDocDetial", params);
                    Message msg = new Message();
                    msg.obj = jsonResult;
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 接受公文
     */
    public void doReceive() {
        // Marks the document as received for the current user and the given lzid. It is called
        // only from onCreate when the type is 待收公文. It runs on its own thread, concurrently with
        // the detail request.
        new Thread() {

            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("userId", StaticParam.USER_ID);
                    params.put("lzid", lzid);
                    JSONObject jsonResult = HttpComm.getData("doGwReceive",
                            params);
                    Message msg = new Message();
                    msg.obj = jsonResult;
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                }
            }
        }.start();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * These overrides only delegate to TabActivity. The fetched detail is not saved, so a
     * recreated activity runs onCreate again and reloads it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

   /**
    * Builds a transparent, non-cancelable loading dialog from R.layout.dialog. The back key cannot
    * close it, so it stays until mHandler dismisses it.
    */
   private void showDialog() {
       progressDialog=new Dialog(mContext, R.style.progress_dialog);
       progressDialog.setContentView(R.layout.dialog);
       progressDialog.setCancelable(false);
       progressDialog.getWindow().setBackgroundDrawableResource(
               android.R.color.transparent);
       TextView msg = (TextView) progressDialog
               .findViewById(R.id.id_tv_loadingmsg);
       msg.setText("    加载中     ");
       progressDialog.show();
   }
}
