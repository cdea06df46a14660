/*
 * Loads the page list once on a background thread, then displays one page at a time. The handler
 * turns the getBookList result into BookItem entries and shows the first. show updates the page
 * label and the prev/next buttons, then starts a download of that page's image. Two message kinds
 * share mHandler: what 1 carries the list JSON, and what 2 carries a decoded bitmap with its page
 * index in arg1. current is the one shared cursor, read by both buttons and by the image check.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.BookItem;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.utils.HttpComm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 政府期刊，由主页宫格和侧滑菜单打开，不带参数。getBookList 给出期刊的各页（图片地址与页码），一次显示一页，可前后翻页。
 */
public class BookActivity extends Activity {
    private Button back_btn, btn_prev, btn_next;
    private ImageView iv_page;
    private TextView tv_page;
    private List<BookItem> pages = new ArrayList<BookItem>();
    /**
     * Index of the page on screen, set by show; image messages for any other index are dropped.
     */
    private int current;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                JSONObject jsonResult = (JSONObject) msg.obj;
                // A null object (the request threw), a missing errorCode (read as -1) and any
                // nonzero code all lead to the failure alert.
                JSONArray result = jsonResult == null || jsonResult.optInt("errorCode", -1) != 0
                        ? null : jsonResult.optJSONArray("result");
                if (result == null) {
                    // No dialog is built for a screen that is already closing.
                    if (isFinishing()) {
                        return;
                    }
                    new AlertDialog.Builder(BookActivity.this)
                            .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                    return;
                }
                for (int i = 0; i < result.length(); i++) {
                    BookItem item = new BookItem();
                    item.setImgPath(result.optJSONObject(i).optString("imgPath"));
                    item.setPage(result.optJSONObject(i).optString("page"));
                    pages.add(item);
                }
                // An empty result array reaches the empty branch of show and displays the no-issue
                // text instead of a page.
                show(0);
            } else if (msg.what == 2 && msg.arg1 == current) {
                // 只显示仍在看的那一页的图片
                iv_page.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_book);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("政府期刊");
        iv_page = (ImageView) findViewById(R.id.iv_page);
        tv_page = (TextView) findViewById(R.id.tv_page);
        btn_prev = (Button) findViewById(R.id.btn_prev);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show(current - 1);
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show(current + 1);
            }
        });
        // Both stay disabled until the list arrives, so a tap cannot call show before there are
        // pages.
        btn_prev.setEnabled(false);
        btn_next.setEnabled(false);
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                try {
                    msg.obj = HttpComm.getData("getBookList", new JSONObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /** 显示第 index 页（从 0 起），图片在子线程中下载 */
    private void show(final int index) {
        // Callers pass 0 to size-1; the button states set below keep taps inside that range.
        if (pages.isEmpty()) {
            tv_page.setText("暂无期刊");
            return;
        }
        current = index;
        final BookItem item = pages.get(index);
        tv_page.setText("第 " + item.getPage() + " 页 / 共 " + pages.size() + " 页");
        // With 5 pages, index 0 disables prev and index 4 disables next.
        btn_prev.setEnabled(index > 0);
        btn_next.setEnabled(index < pages.size() - 1);
        // Clears the previous page so it is not left on screen while the new image downloads.
        iv_page.setImageDrawable(null);
        new Thread() {
            public void run() {
                try {
                    InputStream in = new URL(item.getImgPath()).openStream();
                    try {
                        // The page index travels in arg1 so late images can be recognised:
                        // flipping from page 0 to page 1 before page 0's image arrives makes that
                        // image fail the arg1 == current test.
                        mHandler.obtainMessage(2, index, 0, BitmapFactory.decodeStream(in)).sendToTarget();
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
