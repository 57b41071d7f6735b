/*
 * On touch down, hides chatTypeGrid and calls scheduleRefresh.
 */
package com.solraren.phone;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class ChatTouchHideListener implements OnTouchListener {

	final ActivitySNSChat chat;
	
	ChatTouchHideListener(ActivitySNSChat chat)
	{
		this.chat = chat;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			chat.chatTypeGrid.setVisibility(View.GONE);
			chat.scheduleRefresh();
			break;
		default:
			break;
		}

		// Returning false leaves the event unconsumed, so the view still handles scrolling and
		// clicks.
		return false;
	}
}
