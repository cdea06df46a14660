/*
 * Shows one image file under a titled bar, decoded once from the path in the dir extra.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;

/**
 * 查看聊天图片。ChatAdapter passes the image file path as dir.
 */
public class ImageShower extends Activity {
    private Button back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_image_shower);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("查看图片");
        ((ImageView) findViewById(R.id.iv_image)).setImageBitmap(
                BitmapFactory.decodeFile(getIntent().getStringExtra("dir")));
    }
}
