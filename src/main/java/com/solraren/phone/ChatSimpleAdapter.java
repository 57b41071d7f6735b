/*
 * SimpleAdapter that binds each map's "from" keys to the "to" view ids in the resource layout. It
 * keeps a reference to the chat activity and adds no behaviour of its own.
 */
package com.solraren.phone;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

class ChatSimpleAdapter extends SimpleAdapter {

	final ActivitySNSChat chat;
	
	ChatSimpleAdapter(ActivitySNSChat chat, Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.chat = chat;
	}
}
