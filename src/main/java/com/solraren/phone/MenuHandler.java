/*
 * Closes the menu by toggling ActivityMain when MediaMenuFragment's delayed CLOSE_MENU_MSG
 * arrives, and ignores every other code.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

class MenuHandler extends Handler {

	static final int CLOSE_MENU_MSG = 1;

	final MediaMenuFragment fragment;

	MenuHandler(MediaMenuFragment parent) {
		fragment = parent;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case CLOSE_MENU_MSG:

			((ActivityMain) fragment.getActivity()).toggle();
			break;
		default:
			break;
		}
	}
}
