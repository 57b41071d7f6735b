/*
 * Holds one list row's views and the position it last showed. A position of -1 means the row was
 * never bound.
 */
package com.solraren.phone;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class ChannelViewHolder {
	
	final ChannelListFragment owner;
	int position;
	ImageView logo;
	TextView channelName;
	TextView programName;
	TextView programTime;
	ImageButton guideButton;
	
	ChannelViewHolder(ChannelListFragment outer) {
		owner = outer;
		position = -1;
	}
}
