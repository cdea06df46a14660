/*
 * Passes the notice list's filter layout to the shared menu popup, which does all the work.
 */
package com.garbeno.yzfgwoa.view;

import android.app.Activity;

import com.garbeno.yzfgwoa.R;

/**
 * 通知类列表的筛选菜单：layoutSeclect1 待阅，layoutSeclect2 已阅。
 */
public class NoticeListPopupWindow extends MenuPopupWindow {

    public NoticeListPopupWindow(Activity context) {
        super(context, R.layout.noticelist_popwindow);
    }
}
