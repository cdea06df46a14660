/*
 * A GridView measured with an AT_MOST height of a very large size, so it lays out every row at
 * full height. It does not scroll itself, which lets it sit inside a scrolling parent.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ExpandGridView extends GridView {

    public ExpandGridView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }
    public ExpandGridView(Context context) {
        super(context);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                536870911,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
