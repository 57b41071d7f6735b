/*
 * Shows or hides the player's control bar on each finger lift, and closes the resource popup if it
 * is open.
 */
package com.solraren.phone;

import android.view.MotionEvent;
import android.view.View;

class PlayerTouchListener implements View.OnTouchListener {
	final ActivityMediaLivePlayer player;
	
	PlayerTouchListener(ActivityMediaLivePlayer player) {
		this.player = player;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {

			if (player.videoControlBar.getVisibility() == View.VISIBLE) {
				// hide control bar
				player.hideControlBar();				
			} else {
				// show control bar
				player.showControlBar();
			}

			if (player.isResourcePopupShowing()) {
				// dismiss popup
				player.dismissResourcePopup();
			}
		}
		// Consuming every event, including ACTION_DOWN, makes Android keep delivering the rest of
		// the gesture, so ACTION_UP reaches this listener.
		return true;
	}
	
}
