/*
 * Menu popup that hands the maillist_popwindow layout to MenuPopupWindow and adds nothing else.
 */
package com.garbeno.yzfgwoa.view;

import android.app.Activity;

import com.garbeno.yzfgwoa.R;

/**
 * 邮件列表菜单：layoutSeclect1 未读邮件，2 已读邮件，3 已发邮件，4 撰写邮件，5 未发邮件。
 */
public class MailListPopupWindow extends MenuPopupWindow {

    public MailListPopupWindow(Activity context) {
        super(context, R.layout.maillist_popwindow);
    }
}
