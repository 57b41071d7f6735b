/*
 * Renders the fragment's chat messages as list rows, reading the fragment's messages list on every
 * call, so the row count and contents follow that list. A row is inflated once and its views are
 * cached in a ChatMessageHolder stored as the view's tag, and later calls reuse the cached views.
 * The time column parses the message's millisecond string and formats it as hours, minutes and
 * seconds.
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

class ChatMessageAdapter extends BaseAdapter {

	final ChatRoomFragment fragment;

	LayoutInflater inflater = null;
	/**
	 * Uses the default locale and time zone with a 24-hour pattern: a time string of "3723000"
	 * formats as "01:02:03" when the zone is UTC.
	 */
	SimpleDateFormat timeFormat = null;

	ChatMessageAdapter(ChatRoomFragment fragment, Context context) {
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
		timeFormat = new SimpleDateFormat("HH:mm:ss");
	}

	@Override
	public int getCount() {

		// No null check is needed because the fragment creates the list in its field declaration.
		return fragment.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the row's position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessageHolder holder = null;
		// A holder is built only for a freshly inflated row, and a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sns_chatroom_chat_msg_item,
					null);
			holder = new ChatMessageHolder(this);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.chatroom_chat_msg_head);
			holder.nicknameText = (TextView) convertView
					.findViewById(R.id.chatroom_chat_msg_nickname);
			holder.messageText = (TextView) convertView
					.findViewById(R.id.chatroom_chat_msg_message);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.chatroom_chat_msg_time);
			convertView.setTag(holder);
		} else {
			holder = (ChatMessageHolder) convertView.getTag();
		}

		ChatMessage message = fragment.messages.get(position);

		// Every row gets the same fixed head image.
		holder.headImage.setImageResource(R.drawable.main_menu_media_icon_pop);
		holder.nicknameText.setText(message.nickname);
		// A null or non-numeric time makes parseLong throw, and the row then shows an empty time.
		// Blanking it keeps a recycled row from showing the previous message's time.
		try {
			Date time = new Date(Long.parseLong(message.time));
			holder.timeText.setText(timeFormat.format(time));
		} catch (Exception e) {
			holder.timeText.setText("");
		}
		holder.messageText.setText(message.content);

		return convertView;
	}

}
