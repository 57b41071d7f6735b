/*
 * Opens search results for the typed text when Enter is pressed.
 */
package com.solraren.phone;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {
	final ActivityMediaSearch activity;
		
	SearchKeyListener(ActivityMediaSearch activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acting only on key-down means one press searches once, and returning false lets the view
		// still handle the key.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.openResult(activity.searchInput.getText().toString());
		}
		return false;
	}
}
