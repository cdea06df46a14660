package com.garbeno.yzfgwoa.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garbeno.yzfgwoa.R;

/**
 * 公文详情菜单：layoutSeclect1 详情，2 流程，3 附件。
 * 各项的 android:onClick 为 OnclickTestListener，由弹出它的 Activity 处理。
 */
public class DocInfoPopupWindow extends PopupWindow {
    private View mRootView;
    LayoutInflater mInflater;

    public DocInfoPopupWindow(Activity context) {
        super(context);
        mInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mRootView = mInflater.inflate(R.layout.docinfo_popwindow, null);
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
