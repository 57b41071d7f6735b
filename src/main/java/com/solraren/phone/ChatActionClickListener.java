/*
 * Calls openUserInfo on the chat activity for a click on any view this listener is attached to.
 */
package com.solraren.phone;

import android.view.View;
import android.view.View.OnClickListener;

class ChatActionClickListener implements OnClickListener {

	final ActivitySNSChat chat;
	
	ChatActionClickListener(ActivitySNSChat chat)
	{
		this.chat = chat;
	}
	
	@Override
	public void onClick(View v) {
		this.chat.openUserInfo();
	}
}
