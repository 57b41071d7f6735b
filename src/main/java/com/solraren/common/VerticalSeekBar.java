/*
 * Seek bar made vertical by swapping width and height in measuring and sizing and by rotating the
 * canvas before the stock drawing runs. Touches map the finger's y position straight to progress,
 * with the top as maximum.
 */
package com.solraren.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	//touch 即当用户通过手指向上或向下移动手指时，会触发此函数
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Down, move and up all set progress from y: with max 100 and height 200, y=50 gives 100 -
		// 25 = 75.
		switch (event.getAction()) {
		//用户按下手指
		case MotionEvent.ACTION_DOWN:
		//用户移动手指
		case MotionEvent.ACTION_MOVE:
		//用户放开手指，触摸事件终止
		case MotionEvent.ACTION_UP:
			//设定progress
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			Log.i("Progress", getProgress() + "");
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Passing the current size back through onSizeChanged, which swaps it, reruns the parent's
		// size handling after each progress change.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
