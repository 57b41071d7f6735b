/*
 * Maps taps in the chat option grid to call requests. Position 0 passes false to startTalkRequest
 * and position 1 passes true. Any other position does nothing.
 */
package com.solraren.phone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class ChatOptionItemClickListener implements OnItemClickListener {

	final ActivitySNSChat chat;
	
	ChatOptionItemClickListener(ActivitySNSChat chat)
	{
		this.chat = chat;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {// 语音聊天
			this.chat.startTalkRequest(false);
		} else if (position == 1) {//视频聊天
			this.chat.startTalkRequest(true);
		}
	}
}
