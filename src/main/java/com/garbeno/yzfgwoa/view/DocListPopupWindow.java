/*
 * Builds a popup from the doclist_popwindow layout, sized to its content and closed by touches
 * outside it. The constructor flag shows or hides the layoutSeclect3 row. Callers only construct
 * it and then show it.
 */
package com.garbeno.yzfgwoa.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garbeno.yzfgwoa.R;

public class DocListPopupWindow extends PopupWindow{
    private View mRootView;
    LayoutInflater mInflater;
    private LinearLayout selectLayout;
    /**
     * isdocrlist must not be null, because unboxing it for the test throws a NullPointerException.
     */
    public DocListPopupWindow(Activity context,Boolean isdocrlist) {
        super(context);
        mInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mRootView = mInflater.inflate(R.layout.doclist_popwindow, null);
        setContentView(mRootView);
        selectLayout = (LinearLayout) mRootView.findViewById(R.id.layoutSeclect3);
        if(!isdocrlist){
            // GONE takes the row out of layout, so the wrap-content size shrinks instead of
            // keeping a blank gap as INVISIBLE would.
            selectLayout.setVisibility(View.GONE);
        }else{
            selectLayout.setVisibility(View.VISIBLE);
        }
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // An empty BitmapDrawable draws nothing, but it gives the popup a background, which
        // outside-touch dismissal relies on in older Android releases.
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));

        update();
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setAnimationStyle(R.style.AnimationPreview);

    }
}
