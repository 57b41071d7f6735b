/*
 * Adapter over chat.messages, read live on every call, that recycles rows by storing a
 * ChatRoomViewHolder in each view's tag. Each row shows a fixed head icon, the sender's nickname,
 * the content, and the time as HH:mm:ss.
 */
package com.solraren.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.sns.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

class ChatRoomMessageAdapter extends BaseAdapter {

	final ActivitySNSChatRoomChat chat;
	
	LayoutInflater inflater = null;
	SimpleDateFormat dateFormat = null;

	ChatRoomMessageAdapter(ActivitySNSChatRoomChat chat, Context context)
	{
		super();
		this.chat = chat;
		this.inflater = LayoutInflater.from(context);
		// Built once and used only from getView.
		this.dateFormat = new SimpleDateFormat("HH:mm:ss");
	}

	public int getCount() {
		return this.chat.messages.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatRoomViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sns_chatroom_chat_msg_item,
					null);
			holder = new ChatRoomViewHolder(this);
			holder.head = (ImageView) convertView
					.findViewById(R.id.chatroom_chat_msg_head);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.chatroom_chat_msg_nickname);
			holder.message = (TextView) convertView
					.findViewById(R.id.chatroom_chat_msg_message);
			holder.time = (TextView) convertView
					.findViewById(R.id.chatroom_chat_msg_time);
			// Reused rows return this holder through getTag below, so findViewById runs only for
			// newly inflated rows.
			convertView.setTag(holder);
		} else {
			holder = (ChatRoomViewHolder) convertView.getTag();
		}

		ChatMessage chatMsg = this.chat.messages.get(position);
		holder.head.setImageResource(R.drawable.main_menu_media_icon_pop);
		holder.nickname.setText(chatMsg.nickname);
		try {
			// time must be a decimal string of milliseconds since the epoch. For example,
			// "3723000" formats as 01:02:03 under a UTC default zone. A null or non-numeric value
			// lands in the catch and leaves the time empty.
			Date date = new Date(Long.parseLong(chatMsg.time));
			holder.time.setText(this.dateFormat.format(date));
		} catch (Exception e) {
			holder.time.setText("");
		}
		holder.message.setText(chatMsg.content);
		return convertView;
	}
}
