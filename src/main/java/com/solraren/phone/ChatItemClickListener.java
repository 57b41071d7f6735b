/*
 * Opens the message menu for a tapped chat bubble. The view tag holds the row position that
 * ChatListAdapter stored. The position is checked against chat.messages, and the record's "text"
 * entry goes to showMessageMenu. A missing tag or a non-String text throws, and the catch ignores
 * it.
 */
package com.solraren.phone;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.HashMap;

class ChatItemClickListener implements OnClickListener {

	final ActivitySNSChat chat;
	
	ChatItemClickListener(ActivitySNSChat chat)
	{
		this.chat = chat;
	}
	
	@Override
	public void onClick(View v) {

		try {
			int historyPos = ((Integer) v.getTag()).intValue();
			if (historyPos >= 0 && historyPos < this.chat.messages.size()) {//这样子才合法
				HashMap<String, Object> record = this.chat.messages.get(historyPos);
				Object temp = record.get("text");
				String message = (String)temp;
				chat.showMessageMenu(message);
			}
		} catch (Exception e) {
		}
	}
}
