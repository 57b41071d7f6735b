/*
 * Applies the live tab's load results on the handler's thread. Message 256 hides the wait layout
 * and builds the groups. Message 257 makes every page rebind its rows, if the pager adapter
 * exists.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class LiveHandler extends Handler {

	final LiveFragment owner;

	LiveHandler(LiveFragment outer) {
		owner = outer;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 256: // channel list loaded

			owner.waitLayout.setVisibility(View.GONE);
			owner.populateGroups();
			break;

		case 257: // program guide data loaded

			if (owner.pagerAdapter != null) {
				owner.pagerAdapter.refreshFragments();
			}
			break;

		default:
			break;
		}
	}
}
