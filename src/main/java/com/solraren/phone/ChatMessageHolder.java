/*
 * Caches one chat row's views so a recycled row is refilled without repeating the view lookups.
 */
package com.solraren.phone;

import android.widget.ImageView;
import android.widget.TextView;

class ChatMessageHolder {
	final ChatMessageAdapter adapter;
	ImageView headImage;
	TextView nicknameText;
	TextView messageText;
	TextView timeText;

	ChatMessageHolder(ChatMessageAdapter adapter) {
		this.adapter = adapter;
	}
}
