/*
 * Shows a title bar with a back button and one text view holding the app's label and version name,
 * both read from the package manager for this package; all of it happens once in onCreate.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;

/**
 * 关于：应用名称与版本。
 */
public class AboutActivity extends Activity {
    private Button back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_about);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("关于");
        // Stays empty when the package lookup throws, so the text then ends with the version label
        // and nothing after it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_info)).setText(getApplicationInfo().loadLabel(getPackageManager())
                + "\n版本：" + version);
    }
}
