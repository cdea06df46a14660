/*
 * Builds the left sliding menu attached to a MainActivity and fills it. Its header shows the user
 * and department and opens settings when tapped. Its list shows the user's channels from
 * StaticParam.USERCHANNElLIST, with unread values for three of them. Tapping a row starts the
 * screen matched by the row's visible label, falling back to MainGridView.screenFor for labels not
 * handled here. initSlidingMenu creates the menu and then calls initView, which needs that menu to
 * exist.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.BookActivity;
import com.garbeno.yzfgwoa.activity.FileSearchActivity;
import com.garbeno.yzfgwoa.activity.MailActivity;
import com.garbeno.yzfgwoa.activity.MainActivity;
import com.garbeno.yzfgwoa.activity.MainGridView;
import com.garbeno.yzfgwoa.activity.MyFavoriteActivity;
import com.garbeno.yzfgwoa.activity.NoticeActivity;
import com.garbeno.yzfgwoa.activity.ScheduleActivity;
import com.garbeno.yzfgwoa.activity.SettingActivity;
import com.garbeno.yzfgwoa.adapter.ColumnListAdapter;
import com.garbeno.yzfgwoa.bean.ChannelItem;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.person.TXLPersonActivity;

import java.util.ArrayList;
import java.util.List;

public class DrawerView implements View.OnClickListener  {
    private GridView gridview;
    public ColumnListAdapter cAdapter;
    public static final int CHANNELRESULT = 10;
    private TextView tv_name;
    private TextView tv_zw;
    private TextView tv_pz;
    private TextView tv_dw;
    private TextView tv_qh;
    private RelativeLayout ab_rl;
    private ListView listView;

    /**
     * initView builds its own local ChannelItem list with the same name; that list, not this
     * field, backs the adapter.
     */
    public List<String> cList=new ArrayList<String>();
    LayoutAnimationController controller = getgridlayoutAnim();
    private final MainActivity activity;
    SlidingMenu localSlidingMenu;
    /**
     * Only stores the activity; no views are touched until initSlidingMenu runs.
     */
    public DrawerView(MainActivity activity) {
        this.activity =activity;
    }

    public SlidingMenu initSlidingMenu(){
        localSlidingMenu = new SlidingMenu(activity);
        localSlidingMenu.setMode(SlidingMenu.LEFT);
        localSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        localSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        localSlidingMenu.setShadowDrawable(R.drawable.shadow);
        localSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);//设置划出的宽度，就是多少划不出来了
        localSlidingMenu.setFadeDegree(0.35F);
        localSlidingMenu.attachToActivity(activity,
                SlidingMenu.SLIDING_WINDOW);
        // initView finds its views in this menu layout, so the layout must be set before initView
        // is called.
        localSlidingMenu.setMenu(R.layout.left_drawer_fragment);//添加滑动菜单
        localSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadow);

        localSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
            }
        });
        localSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
            }
        });
        initView();;
        return localSlidingMenu;
    }

    public void initView() {
        ab_rl = (RelativeLayout) localSlidingMenu.findViewById(R.id.ab_rl);
        ab_rl.setOnClickListener(this);
        tv_name = (TextView) localSlidingMenu.findViewById(R.id.tv_name);
        tv_dw= (TextView) localSlidingMenu.findViewById(R.id.tv_dw);
        // Text comes from StaticParam at the moment of the call, so a later change there does not
        // update the header.
        tv_name.setText("欢 迎 你，" + StaticParam.USER_NAME);
        tv_dw.setText("单      位："+StaticParam.DEPT_NAME);
        listView = (ListView) localSlidingMenu.findViewById(R.id.lv_cd);
        listView.setDivider(null);
        List<ChannelItem> cList = new ArrayList<ChannelItem>();
        // Each row starts with an empty unread value. Only the three channels matched by exact
        // name get a value from StaticParam.
        for (int m = 0; m < StaticParam.USERCHANNElLIST.size(); m++) {
            ChannelItem c = new ChannelItem();
            c.setUnread("");
            if(StaticParam.USERCHANNElLIST.get(m).getName().equals("公文处理")){
                c.setUnread(StaticParam.UNREAD_DOC);
            }else if(StaticParam.USERCHANNElLIST.get(m).getName().equals("通知公告")){
                c.setUnread(StaticParam.UNREAD_NOTICE);
            }else if(StaticParam.USERCHANNElLIST.get(m).getName().equals("政务邮件")){
                c.setUnread(StaticParam.UNREAD_MAIL);
            }
            c.setName(StaticParam.USERCHANNElLIST.get(m).getName());
            cList.add(c);
        }
        cAdapter = new ColumnListAdapter(activity, cList);
        listView.setAdapter(cAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dispatch depends on the text shown in the tapped row's c_name view, not on the
                // row position.
                TextView tv_channnel = (TextView) view
                        .findViewById(R.id.c_name);
                if (tv_channnel.getText().equals("内部短信")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TXLPersonActivity.class);
                    activity
                            .startActivity(intent);
                    // This label and the contacts label open the same activity; they differ only
                    // in the CHAT_STATE value set (1 here, 0 there).
                    StaticParam.CHAT_STATE = 1;
                } else if (tv_channnel.getText().equals("政府期刊")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, BookActivity.class);
                    activity.startActivity(intent);
                } else if (tv_channnel.getText().equals("公文查询")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, FileSearchActivity.class);
                    activity
                            .startActivity(intent);
                } else if (tv_channnel.getText().equals("通知公告")) {

                    Intent intent = new Intent();
                    intent.setClass(activity, NoticeActivity.class);
                    activity
                            .startActivity(intent);
                } else if (tv_channnel.getText().equals("个人日程")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ScheduleActivity.class);
                    activity
                            .startActivity(intent);
                } else if (tv_channnel.getText().equals("政务邮件")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, MailActivity.class);
                    activity
                            .startActivity(intent);
                } else if (tv_channnel.getText().equals("通讯录")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TXLPersonActivity.class);
                    activity
                            .startActivity(intent);
                    StaticParam.CHAT_STATE = 0;
                } else if (tv_channnel.getText().equals("公文收藏")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, MyFavoriteActivity.class);
                    activity.startActivity(intent);
                } else {
                    // The other labels open the screen that the home grid opens for them.
                    Class<?> cls = MainGridView.screenFor(tv_channnel.getText().toString());
                    // A null result from screenFor means the label has no screen, and the tap does
                    // nothing.
                    if (cls != null) {
                        activity.startActivity(new Intent(activity, cls));
                    }
                }
            }});
    }

    public static void upDateList(){

    }



    /**
     * The 0.1 delay is a fraction of the 500 ms duration, so in normal order each child starts 50
     * ms after the previous one.
     */
    public static LayoutAnimationController getgridlayoutAnim() {
        Animation animation = new Rotate3dAnimation(90, 0, 0.5f, 0.5f, 0.5f, false) ;
        animation .setDuration(500) ;
        LayoutAnimationController controller = new LayoutAnimationController(animation , 0.1f) ;
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL) ;
        return controller ;
    }

    @Override
    public void onClick(View v) {
        // Only the header row registers this listener; tapping it opens settings.
        if(v.getId() == R.id.ab_rl){
            Intent intent = new Intent();
            intent.setClass(activity, SettingActivity.class);
            activity.startActivity(intent);
        }

    }
}
