package com.solraren.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll change to a ScrollListener. A child whose layout
 * params fix its width (the poster strip, sized in code) is measured at that width.
 */
public class FWHorizontalScrollView extends HorizontalScrollView {
	private ScrollListener listener = null;

	public FWHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(ScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
		int width = child.getLayoutParams().width;
		if (width < 0) {
			super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed);
		} else {
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), getChildMeasureSpec(heightSpec,
					getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height));
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
