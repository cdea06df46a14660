/*
 * Grid view that tiles a bookshelf bitmap across its whole area behind its items. The children are
 * drawn on top afterwards by the superclass.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

import com.garbeno.yzfgwoa.R;

public class MyGridView extends GridView {
	private Bitmap background = BitmapFactory.decodeResource(getResources(),
			R.drawable.bookshelf_layer_center);

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int top = 0;
		// Starting from the first child's top, which can be negative while scrolled, makes the
		// shelf rows scroll with the items. With no children, tiling starts at 0.
		if (this.getChildCount() > 0)
			top = this.getChildAt(0).getTop();

		int backgroundWidth = this.background.getWidth();
		// 每行背景之间留出2像素间隔
		int rowHeight = this.background.getHeight() + 2;
		int width = this.getWidth();
		int height = this.getHeight();
		while (top < height) {
			for (int left = 0; left < width; left += backgroundWidth) {
				canvas.drawBitmap(this.background, left, top, null);
			}
			top += rowHeight;
		}
		super.dispatchDraw(canvas);
	}

}
