/*
 * Caches the four views of a chat room row so ChatRoomMessageAdapter can fetch them from the view
 * tag.
 */
package com.solraren.phone;

import android.widget.ImageView;
import android.widget.TextView;

class ChatRoomViewHolder {

	final ChatRoomMessageAdapter adapter;
	
	ChatRoomViewHolder(ChatRoomMessageAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	ImageView head;
	TextView nickname;
	TextView message;
	TextView time;
}
