/*
 * ListView that reports the height of all its rows so an enclosing ScrollView does the scrolling.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的 ListView：按全部行的高度测量，不再自己滚动。
 */
public class CommonListView extends ListView {

    public CommonListView(Context context) {
        super(context);
    }

    public CommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST height makes the list measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
