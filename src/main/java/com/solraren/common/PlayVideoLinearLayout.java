/*
 * Layout that sums a gesture's horizontal and vertical travel and stops intercepting touches once
 * the horizontal total is larger, leaving them to its children.
 */
package com.solraren.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PlayVideoLinearLayout extends LinearLayout {

	private float lastX;
	private float lastY;
	private float totalDx;
	private float totalDy;
	
	public PlayVideoLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// Totals reset on each new press so one gesture's travel never carries into the next.
			totalDx = 0;
			totalDy = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float newX = event.getX();
			float newY = event.getY();
			float dx = Math.abs(newX - lastX);
			float dy = Math.abs(newY - lastY);
			totalDx += dx;
			totalDy += dy;
			lastX = newX;
			lastY = newY;
			// Totals add absolute steps, so moving right 10px then left 10px counts as 20px; ties
			// fall through to the default interception.
			if(totalDx > totalDy) {
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

}
