package com.solraren.phone;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;

class ChatHideKeyboardTouchListener implements OnTouchListener {

	final ActivitySNSChat chat;
	
	ChatHideKeyboardTouchListener(ActivitySNSChat chat)
	{
		this.chat = chat;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// getCurrentFocus() can return null when no view has focus. The touched view's
			// window token is used then, so chatTypeGrid is still hidden.
			try {
				InputMethodManager imm = (InputMethodManager) chat.getSystemService(chat.INPUT_METHOD_SERVICE);
				View focus = chat.getCurrentFocus();
				imm.hideSoftInputFromWindow((focus != null ? focus : v).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				chat.chatTypeGrid.setVisibility(View.GONE);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
		// Returns false so the touch still reaches the view's own handling.
		return false;
	}
}
