/*
 * ViewPager that, from the touch-down on, asks its parent not to intercept the gesture. On the
 * first and last pages, drags toward the missing neighbour are given back to the parent. The two
 * sliding flags remember that a kept drag has started, until the finger lifts. onTouchEvent always
 * returns true, so it consumes every event it receives.
 */
package com.garbeno.yzfgwoa.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPage extends ViewPager {
	private float lastX;
	private boolean slidingRight;
	private boolean slidingLeft;

	public MyViewPage(Context context) {
		super(context);
	}

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The gesture is claimed at touch-down; on middle pages that claim lasts until
			// release.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Clearing both flags lets the next gesture be judged afresh.
			getParent().requestDisallowInterceptTouchEvent(false);
			lastX = ev.getX();
			slidingRight = false;
			slidingLeft = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (getCurrentItem() == 0) {
				// On the first page, a drag that moves the finger left is kept. Once started, it
				// stays kept until ACTION_UP or ACTION_CANCEL. A rightward drag goes to the parent.
				if (lastX > ev.getX() || slidingRight) {
					slidingRight = true;
					lastX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			} else if (getCurrentItem() == getAdapter().getCount() - 1) {
				// On the last page the reverse rule holds: a finger moving right is kept until
				// release, and a leftward drag goes to the parent.
				if (lastX < ev.getX() || slidingLeft) {
					slidingLeft = true;
					lastX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		}
		// The superclass still does the paging for every event.
		super.onTouchEvent(ev);
		return true;
	}
}
