package com.garbeno.yzfgwoa.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garbeno.yzfgwoa.R;

/**
 * 邮件列表菜单：layoutSeclect1 未读邮件，2 已读邮件，3 已发邮件，4 撰写邮件，5 未发邮件。
 * 各项的 android:onClick 为 OnclickTestListener，由弹出它的 Activity 处理。
 */
public class MailListPopupWindow extends PopupWindow {
    private View mRootView;
    LayoutInflater mInflater;

    public MailListPopupWindow(Activity context) {
        super(context);
        mInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mRootView = mInflater.inflate(R.layout.maillist_popwindow, null);
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // A background lets outside touches and the back key close the popup.
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        update();
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setAnimationStyle(R.style.AnimationPreview);
    }
}
