/*
 * Holds the avatar, text, error icon and loading bar of one chat row. ChatListAdapter creates and
 * fills a new holder on every getView call and never stores it on the view.
 */
package com.solraren.phone;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ChatListViewHolder {

	final ChatListAdapter adapter;

	public ImageView avatar;
	public TextView text;
	public ImageView error;
	public ProgressBar loading;

	ChatListViewHolder(ChatListAdapter adapter) {
		this.adapter = adapter;
		this.avatar = null;
		this.text = null;
		this.loading = null;
		this.error = null;
	}
}
