/*
 * Calls openFriendInfo on the chat activity for a click on any view this listener is attached to.
 */
package com.solraren.phone;

import android.view.View;
import android.view.View.OnClickListener;

class ChatAltActionClickListener implements OnClickListener {

	final ActivitySNSChat chat;
	
	ChatAltActionClickListener(ActivitySNSChat chat)
	{
		this.chat = chat;
	}
	@Override
	public void onClick(View v) {
		this.chat.openFriendInfo();
	}
}
