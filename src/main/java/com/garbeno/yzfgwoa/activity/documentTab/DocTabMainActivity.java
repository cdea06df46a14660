/*
 * Opens the document-handling screen: a title bar with a back button above a tab host of list
 * tabs, each an activity started with an empty bundle. The pending and handled tabs are always
 * added. The to-forward tab is added only when StaticParam.USER_ROLE equals 公文收发员. Everything is
 * built synchronously in onCreate with no network call, and the tab sizing and background
 * switching follow the same scheme as the detail screen.
 */
package com.garbeno.yzfgwoa.activity.documentTab;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.MainActivity;
import com.garbeno.yzfgwoa.adapter.DocumentAdapter;
import com.garbeno.yzfgwoa.bean.DocListItem;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * description:公文列表主Activity
 */
public class DocTabMainActivity extends TabActivity {
    private Context mContext;
    private TabHost tabHost;
    private MainActivity mactivity;
    private ImageButton back_btn, top_text;
    private TextView top_title;
    private String methodStr;
    private JSONObject jsonResult;
    private DocumentAdapter mAdapter;
    private TextView listViewNullText;
    private ListView mListView;
    private List<DocListItem> dlist = new ArrayList<DocListItem>();
    private Boolean sfy = false;
    private String titleStr = "";
    private int doc_source=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as window features cannot be requested after content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_doc_tab);
        mactivity = new MainActivity();
        mContext = this;
        // Builds the title bar and then the tabs in one pass.
        initView();
    }

    private void initView() {
        top_text = (ImageButton) findViewById(R.id.top_text);
        top_text.setVisibility(View.GONE);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("公文处理");

        initTabWidget();
    }

    /**
     * Tab tags are the strings 0, 1 and 2; setCurrentTabByTag below relies on tag 0 being the
     * pending tab.
     */
    private void initTabWidget() {
        tabHost = getTabHost();
        Intent intentA = new Intent(this, DSDocTabActivity.class);
        Bundle bundleA = new Bundle();
        intentA.putExtras(bundleA);
        TabSpec specA = tabHost.newTabSpec("0").setIndicator("待办公文", null)
                .setContent(intentA);
        tabHost.addTab(specA);

        Intent intentB = new Intent(this, YBDocTabActivity.class);
        Bundle bundleB = new Bundle();
        intentB.putExtras(bundleB);
        TabSpec specB = tabHost.newTabSpec("1").setIndicator("已办公文", null)
                .setContent(intentB);
        tabHost.addTab(specB);

        // USER_ROLE must be non-null here, since equals is called on it. For the 公文收发员 role the
        // host gets three tabs; for every other role it gets two.
        if (StaticParam.USER_ROLE.equals("公文收发员")) {
            Intent intentC = new Intent(this, DZDocTabActivity.class);
            Bundle bundleC = new Bundle();
            intentC.putExtras(bundleC);
            TabSpec specC = tabHost.newTabSpec("2").setIndicator("待转公文", null)
                    .setContent(intentC);
            tabHost.addTab(specC);
        }
        // Styles each tab with a 35dp height, a white 12sp title and a hidden icon, looping over
        // however many tabs the role produced.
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
        // Marks the default tab 0 with the selected background and the rest with the plain one.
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

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * These state overrides only delegate to TabActivity and add nothing of their own.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
