/*
 * A focusable popup that sizes itself to the layout it is given and fills itself with that layout.
 * Subclasses choose the layout, and the activity that shows the popup handles clicks on its items.
 */
package com.garbeno.yzfgwoa.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garbeno.yzfgwoa.R;

/**
 * 标题栏弹出菜单（与 DocListPopupWindow 相同的做法）：各项的 android:onClick 为
 * OnclickTestListener，由弹出它的 Activity 处理。
 */
class MenuPopupWindow extends PopupWindow {

    MenuPopupWindow(Activity context, int layoutId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the layout params on its root are dropped. The
        // WRAP_CONTENT size set below decides the popup's size instead.
        setContentView(inflater.inflate(layoutId, null));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // A background lets outside touches and the back key close the popup.
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        update();
        // Lets the content view take focus itself, so key events can reach it while the popup is
        // shown.
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setAnimationStyle(R.style.AnimationPreview);
    }
}
