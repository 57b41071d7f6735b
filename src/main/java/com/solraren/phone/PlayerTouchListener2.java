/*
 * On each finger lift over the video, hides all of the activity's panels when its top layout is
 * showing and shows the top layout otherwise; it returns true for every event, consuming all
 * touches.
 */
package com.solraren.phone;

import android.view.MotionEvent;
import android.view.View;

class PlayerTouchListener2 implements View.OnTouchListener {
	
	final MediaDetailPlayFragment fragment;
	
	PlayerTouchListener2 (MediaDetailPlayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motion) {
		if (motion.getAction() == MotionEvent.ACTION_UP) {
			if (this.fragment.detailActivity.isTopLayoutShowing()) {
				this.fragment.detailActivity.hideAllPanels();
			} else {
				this.fragment.detailActivity.showTopLayout(true);
			}
		}
		return true;
	}
}
