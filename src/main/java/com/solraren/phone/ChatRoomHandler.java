/*
 * Applies chat room events on the handler's thread. A join result dismisses loadingDialog and
 * shows a toast. A member list result stores msg.obj in roomMembers. Each new message is appended
 * to chat.messages and the list is refreshed.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.sns.ChatMessage;
import com.lanvitia.user.protocol.ErrorCode;

import java.util.List;

class ChatRoomHandler extends Handler {

	final ActivitySNSChatRoomChat chat;

	ChatRoomHandler(ActivitySNSChatRoomChat chat) {
		super();
		this.chat = chat;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 161021958: {
			chat.loadingDialog.dismiss();
			// arg1 holds the status code and is compared with NO_ERROR's code widened to int.
			if (ErrorCode.NO_ERROR.getCode().shortValue() == msg.arg1) {
				this.chat.showToast("已经加入聊天室");
			} else {
				this.chat.showToast("加入聊天室失败!");
			}
		}
			break;
		case 161021959: {
			if (ErrorCode.NO_ERROR.getCode().shortValue() == msg.arg1) {
				this.chat.showToast("得到聊天室成员列表:");
				// Stored as a raw List without checking its elements. On failure roomMembers keeps
				// its previous value.
				this.chat.roomMembers = (List) msg.obj;
			} else {
				this.chat.showToast("获取聊天成员失败!");
			}
		}
			break;
		case 161021960: {
			ChatMessage chatMsg = (ChatMessage) msg.obj;
			this.chat.messages.add(chatMsg);
			this.chat.refreshMessages();
		}
			break;
		default: {
		}
		}
	}
}
