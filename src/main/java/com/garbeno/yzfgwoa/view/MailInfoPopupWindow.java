/*
 * Builds the popup window from the mailinfo_popwindow layout, and a string code passed by the
 * caller decides which option rows it shows. The constructor does all the work. It inflates the
 * layout and sizes the window to wrap its content. It makes the window focusable, so a touch
 * outside it closes it. Last, it sets the visibility of two rows from the code.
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

public class MailInfoPopupWindow extends PopupWindow {
	private View mRootView;
	LayoutInflater mInflater;
	private LinearLayout layoutSeclect3, layoutSeclect4;

	public MailInfoPopupWindow(Activity mActivity, String lx) {
		super(mActivity);
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mRootView = mInflater.inflate(R.layout.mailinfo_popwindow,
				null);

		setContentView(mRootView);

		// 设置宽度
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置高度
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置 popWindow 可触摸，点击外部可关闭
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// 让 popWindow 获取焦点
		this.setFocusable(true);

		// The empty BitmapDrawable gives the window a background, which PopupWindow relies on to
		// handle touches outside it.
		this.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources()));
		// 刷新状态
		this.update();

		this.getContentView().setFocusableInTouchMode(true);
		this.getContentView().setFocusable(true);

		this.setAnimationStyle(R.style.AnimationPreview);

		layoutSeclect3 = (LinearLayout) mRootView
				.findViewById(R.id.layoutSeclect3);
		layoutSeclect4 = (LinearLayout) mRootView
				.findViewById(R.id.layoutSeclect4);
		// "3" hides only layoutSeclect3, "5" hides both rows, and any other value shows both; a
		// null lx throws NullPointerException here.
		if (lx.equals("3")) {
			layoutSeclect3.setVisibility(View.GONE);
		} else if (lx.equals("5")) {
			layoutSeclect3.setVisibility(View.GONE);
			layoutSeclect4.setVisibility(View.GONE);
		} else {
			layoutSeclect3.setVisibility(View.VISIBLE);
			layoutSeclect4.setVisibility(View.VISIBLE);
		}
	}
}
