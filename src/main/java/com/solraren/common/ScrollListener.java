package com.solraren.common;

/**
 * Scroll position changes of an FWHorizontalScrollView.
 */
public interface ScrollListener {
	void onScrollChanged(int l, int t, int oldl, int oldt);
}
