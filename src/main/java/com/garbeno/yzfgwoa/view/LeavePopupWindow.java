/*
 * Menu popup that hands the leave_popwindow layout to MenuPopupWindow and adds nothing else.
 */
package com.garbeno.yzfgwoa.view;

import android.app.Activity;

import com.garbeno.yzfgwoa.R;

/**
 * 审批列表的筛选菜单：layoutSeclect1 待审批，2 已通过，3 已驳回，4 我发起的流程。
 * 四项都显示；第二个参数只为与调用方的签名一致，不改变显示。
 */
public class LeavePopupWindow extends MenuPopupWindow {

    public LeavePopupWindow(Activity context, boolean isLeave) {
        super(context, R.layout.leave_popwindow);
    }
}
