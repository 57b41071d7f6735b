/*
 * After each scroll, tells the adapter for every position whether that item overlaps the visible
 * area, printing adapter exceptions and continuing.
 */
package com.solraren.phone;

import com.solraren.common.FWHorizontalScrollView;
import com.solraren.common.ScrollListener;

class ScrollVisibilityListener implements ScrollListener {
	private FWHorizontalScrollView scrollView = null;
	private ImageGridAdapter adapter = null;
	private int itemWidth = 1;
	private int itemCount = 0;

	public ScrollVisibilityListener(FWHorizontalScrollView scrollView,
			ImageGridAdapter adapter, int itemWidth, int itemCount) {
		this.scrollView = scrollView;
		this.adapter = adapter;
		this.itemWidth = itemWidth;
		this.itemCount = itemCount;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {

		int width = scrollView.getWidth();
		for (int position = 0; position < itemCount; position++) {
			// x is the item's left edge relative to the viewport: with itemWidth 200, width 600
			// and l = 1000, position 2 gives x = -600 and is not visible, while position 3 gives
			// -400 and is.
			int x = position * itemWidth - l;
			boolean isCurrentlyVisible = ((x + width) > 0)
					&& (x < (width));
			try {
				if (isCurrentlyVisible) {
					adapter.markReady(position);
				} else {
					adapter.markNotReady(position);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
