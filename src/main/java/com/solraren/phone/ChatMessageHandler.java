/*
 * Applies chat events to the one-to-one chat on the handler's thread. Incoming messages from the
 * current friend are appended. Send results mark pending rows as sent or failed through their
 * "icon" entry. Code 100 redraws the list and scrolls to the newest row. Other codes are ignored.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.sns.ChatMessage2;
import com.lanvitia.user.protocol.ErrorCode;

import java.util.HashMap;

class ChatMessageHandler extends Handler {

	final ActivitySNSChat chat;

	ChatMessageHandler(ActivitySNSChat chat) {
		super();
		this.chat = chat;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 161022208: {
			ChatMessage2 chatMsg = (ChatMessage2) msg.obj;
			// Messages from any user other than the open friend are dropped here.
			if (chatMsg.userId == chat.friend.userId) {
				chatMsg.read = true;
				this.chat.addMessage(chatMsg.content, 1, -1);
				this.chat.scheduleRefresh();
			}
		}
			break;
		case 161022224: {
			// arg1 carries the send status, and obj carries the timestamp key under which the row
			// index was stored in pendingMessageIds.
			short code = (short) msg.arg1;
			String timeStamp = (String) msg.obj;
			if (ErrorCode.NO_ERROR.getCodeValue().shortValue() == code) {
				Integer aid = this.chat.pendingMessageIds
						.get(timeStamp);
				if (aid != null) {
					// The entry is removed, so a repeated reply for the same timestamp finds no
					// index and changes nothing.
					this.chat.pendingMessageIds.remove(timeStamp);
					HashMap<String, Object> record = this.chat.messages
							.get(aid);
					// -1 makes ChatListAdapter hide the spinner.
					record.put("icon", -1);
					this.chat.scheduleRefresh();
				}
			} else {
				Integer aid = this.chat.pendingMessageIds
						.get(timeStamp);
				if (aid != null) {
					this.chat.pendingMessageIds.remove(timeStamp);
					HashMap<String, Object> record = this.chat.messages
							.get(aid);
					// A positive drawable id makes ChatListAdapter show it as the error image.
					record.put("icon", R.drawable.sns_chat_msg_send_error);
					this.chat.scheduleRefresh();
				}
			}
		}
			break;
		case 100: {
			this.chat.chatAdapter.notifyDataSetChanged();
			this.chat.historyList.setSelection(this.chat.messages.size() - 1);
		}
			break;
		default:
			break;
		}
	}
}
