/*
 * Adds no behavior to TextView; the two constructors let it be built in code or inflated from a
 * layout.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 公文详情中显示正文摘要的文本控件（布局 id doc_collapse_tv）。
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
