/*
 * Edits the user's channels and the remaining channels through two grids backed directly by the
 * shared StaticParam lists. A tap moves one entry from one list to the end of the other and
 * refreshes both adapters. Long-press reordering is handled inside DragGrid. onPause writes both
 * lists to preferences, so edits are stored whenever the screen leaves the foreground.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.ColumnGridAdapter;
import com.garbeno.yzfgwoa.adapter.DragAdapter;
import com.garbeno.yzfgwoa.bean.ChannelItem;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.PreferenceUtils;
import com.garbeno.yzfgwoa.view.DragGrid;
import com.garbeno.yzfgwoa.view.OtherGridView;

import java.util.List;

/**
 * 栏目配置：上面是用户栏目（长按拖动排序，点击移到下面），下面是其他栏目（点击加入用户栏目）。
 * Both grids edit StaticParam.USERCHANNElLIST / OTHERCHANNElLIST in place, so the home screens
 * show the change when they are rebuilt; the lists are saved when the screen is left.
 */
public class ChannelActivity extends Activity {
    private Button back_btn;
    private DragGrid userGridView;
    private OtherGridView otherGridView;
    private DragAdapter userAdapter;
    private ColumnGridAdapter otherAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_channel);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("栏目配置");
        userGridView = (DragGrid) findViewById(R.id.userGridView);
        otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
        // The adapters hold the shared lists themselves, so move only has to change the lists and
        // notify.
        userAdapter = new DragAdapter(this, StaticParam.USERCHANNElLIST);
        otherAdapter = new ColumnGridAdapter(this, StaticParam.OTHERCHANNElLIST);
        userGridView.setAdapter(userAdapter);
        otherGridView.setAdapter(otherAdapter);
        userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two channels are fixed, as they are in the drag grid.
                if (position > 1) {
                    move(StaticParam.USERCHANNElLIST, StaticParam.OTHERCHANNElLIST, position);
                }
            }
        });
        otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There is no guard here, so any other channel can be added, and it is appended
                // after the current user channels.
                move(StaticParam.OTHERCHANNElLIST, StaticParam.USERCHANNElLIST, position);
            }
        });
    }

    /**
     * Removes from one list and appends to the other; position must be valid in from. Both
     * adapters are notified because each list backs one grid and both lists changed.
     */
    private void move(List<ChannelItem> from, List<ChannelItem> to, int position) {
        to.add(from.remove(position));
        userAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        // Both lists are saved together so the stored user and other channels match what the grids
        // showed.
        PreferenceUtils.saveColumn(this, StaticParam.USERCHANNElLIST);
        PreferenceUtils.saveOtherColmn(this, StaticParam.OTHERCHANNElLIST);
        super.onPause();
    }
}
