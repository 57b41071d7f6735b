package com.solraren.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (setTouchAble(false)), e.g. while the player fills
 * the screen; the pages themselves still get their touches.
 */
public class TouchViewPager extends ViewPager {
	private boolean touchAble = true;

	public TouchViewPager(Context context) {
		super(context);
	}

	public void setTouchAble(boolean touchAble) {
		this.touchAble = touchAble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchAble && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchAble && super.onTouchEvent(ev);
	}
}
