/*
 * Builds each row of the one-to-one chat list from the shared chat.messages maps. Each record's
 * "person" value picks the layout and the view ids, and the avatar comes from SNSManager, falling
 * back to the record's drawable. The text view is tagged with its row position so that
 * historyClickListener can find the record again. The "icon" entry decides whether the row shows
 * the sending spinner, nothing, or an error image.
 */
package com.solraren.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solraren.sns.SNSManager;

import java.util.ArrayList;
import java.util.HashMap;

class ChatListAdapter extends BaseAdapter {

	final ActivitySNSChat chat;

	Context context = null;
	ArrayList<HashMap<String, Object>> items = null;
	/**
	 * Two entries: index 0 is for person 0, and index 1 is for any other person value.
	 */
	int[] layouts;
	/**
	 * keys[0] names the record entry holding the fallback avatar drawable, and keys[1] names the
	 * entry holding the message text.
	 */
	String[] keys;
	/**
	 * Holds two ids per person value. Person 0 reads ids[0] and ids[1], and person 1 reads ids[2]
	 * and ids[3].
	 */
	int[] ids;

	public ChatListAdapter(ActivitySNSChat chat, Context context,
			ArrayList<HashMap<String, Object>> items, int[] viewLayouts,
			String[] keys, int[] ids) {
		super();
		this.chat = chat;
		this.context = context;
		this.items = items;
		this.layouts = viewLayouts;
		this.keys = keys;
		this.ids = ids;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// The "person" entry must hold an Integer. A missing entry makes the unboxing throw.
		int person = (int)this.items.get(arg0).get("person");
		LayoutInflater inflater = LayoutInflater.from(context);
		// A new row is inflated on every call and arg1 is not reused, so each view starts from its
		// layout defaults.
		View view = inflater.inflate(this.layouts[person == 0 ? 0 : 1], null);

		ChatListViewHolder holder = new ChatListViewHolder(this);
		holder.avatar = (ImageView) view.findViewById(this.ids[person * 2 + 0]);
		holder.text = (TextView) view.findViewById(this.ids[person * 2 + 1]);
		holder.loading = (ProgressBar)view.findViewById(person == 0 ? R.id.chatlist_text_me_loading : R.id.chatlist_text_other_loading);
		holder.error = (ImageView)view.findViewById(person == 0 ? R.id.chatlist_text_me_error : R.id.chatlist_text_other_error);

		Bitmap avatar = null;
		if (person == 0) {
			avatar = SNSManager.getInstance().getThumbnail();
		} else {
			avatar = SNSManager.getInstance().getUserAvatar(this.chat.friend);
		}

		if (avatar == null) {
			holder.avatar.setBackgroundResource((Integer) this.items
					.get(arg0).get(this.keys[0]));
		} else {
			holder.avatar.setImageBitmap(avatar);
		}
		holder.avatar.setClickable(true);
		holder.avatar
				.setOnClickListener(person == 0 ? this.chat.menuClickListener
						: this.chat.menuDismissListener);

		holder.text.setText(this.items.get(arg0).get(this.keys[1]).toString());
		// The position stored here is what ChatItemClickListener bounds-checks and uses to look up
		// the message.
		holder.text.setTag((Integer)arg0);
		holder.text.setOnClickListener(this.chat.historyClickListener);

		Integer expectedIcon = (Integer) this.items.get(arg0).get("icon");
		// A null icon, or the loading id, shows the spinner. -1 hides it. A positive value is a
		// drawable id shown as the error image. Zero or any other negative value leaves the row as
		// inflated.
		if (expectedIcon == null || expectedIcon == R.id.sns_chat_message_loading) {
			holder.loading.setVisibility(View.VISIBLE);
		} else {
			if (expectedIcon == -1) {//成功发送
				holder.loading.setVisibility(View.GONE);
			} else if (expectedIcon > 0) {//发送失败
				holder.loading.setVisibility(View.GONE);
				holder.error.setImageResource(expectedIcon.intValue());
				holder.error.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}
}
