/*
 * Lets the user pick which home screen to use and stores the choice both in preferences and in
 * StaticParam.MAINVIEW_ID. The radio group starts on the current in-memory choice, and each change
 * is saved and applied at once with a short confirmation.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.PreferenceUtils;

/**
 * 主页切换：0 为侧滑菜单主页（MainActivity），1 为宫格主页（MainGridView）。The choice is kept in
 * main_id, which LoginActivity reads, and takes effect when settings go back to the home screen.
 */
public class ChangeViewActivity extends Activity {
    private Button back_btn;
    private RadioGroup rg_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_change_view);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("主页切换");
        rg_view = (RadioGroup) findViewById(R.id.rg_view);
        // Set before the listener is attached, so this initial selection neither saves nor shows
        // the toast.
        rg_view.check(StaticParam.MAINVIEW_ID == 0 ? R.id.rb_drawer : R.id.rb_grid);
        rg_view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any button other than the drawer one maps to "1", the grid home screen.
                String main_id = checkedId == R.id.rb_drawer ? "0" : "1";
                PreferenceUtils.saveMain_id(ChangeViewActivity.this, main_id);
                // Keeps the in-memory value in step with the saved one, so code in this run that
                // reads MAINVIEW_ID sees the new choice.
                StaticParam.MAINVIEW_ID = Integer.parseInt(main_id);
                Toast.makeText(ChangeViewActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
