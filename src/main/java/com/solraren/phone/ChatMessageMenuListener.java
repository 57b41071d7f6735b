/*
 * Runs the action chosen in a message's context menu. The clicked position indexes
 * chat.menuActions, and the entry's type picks copy to clipboard, open link or dial number. The
 * menu is dismissed and cleared afterwards in every case, including out-of-range positions and a
 * null menuActions.
 */
package com.solraren.phone;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.solraren.common.ButtonClickListener;

class ChatMessageMenuListener implements ButtonClickListener {

	final ActivitySNSChat chat;

	ChatMessageMenuListener(ActivitySNSChat chat) {
		this.chat = chat;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onButtonClick(View menu, int position, int id) {
		if (this.chat.menuActions != null && position >= 0
				&& position < this.chat.menuActions.size()) {
			ChatMessageEntry messageEntry = this.chat.menuActions
					.get(position);

			if (messageEntry.type == ChatMessageAction.ChatMessageCopy) {
				ClipboardManager clipboard = (ClipboardManager) this.chat
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// This setText belongs to the deprecated android.content.ClipboardManager API,
				// which the SuppressWarnings above covers.
				clipboard.setText((String) messageEntry.payload);
			} else if (messageEntry.type == ChatMessageAction.ChatMessageLink) {
				this.chat.openUrl((String) messageEntry.payload);
			} else if (messageEntry.type == ChatMessageAction.ChatMessagePhone) {
				this.chat.dialPhone((String) messageEntry.payload);
			}
		}
		if (this.chat.contextMenu != null) {
			this.chat.contextMenu.dismiss();
			// Clearing the field means a later click skips the dismiss.
			this.chat.contextMenu = null;
		}
	}
}
