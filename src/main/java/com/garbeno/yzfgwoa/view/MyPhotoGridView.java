/*
 * GridView that measures itself at the full height of all its rows instead of scrolling, so a
 * scrolling parent can hold it.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyPhotoGridView extends GridView {

	public MyPhotoGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyPhotoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPhotoGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 让GridView展开显示全部内容
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
