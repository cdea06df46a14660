/*
 * Menu popup that hands the docinfo_popwindow layout to MenuPopupWindow and adds nothing else.
 */
package com.garbeno.yzfgwoa.view;

import android.app.Activity;

import com.garbeno.yzfgwoa.R;

/**
 * 公文详情菜单：layoutSeclect1 详情，2 流程，3 附件。
 */
public class DocInfoPopupWindow extends MenuPopupWindow {

    public DocInfoPopupWindow(Activity context) {
        super(context, R.layout.docinfo_popwindow);
    }
}
