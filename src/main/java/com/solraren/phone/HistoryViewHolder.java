/*
 * Row views for CollectFragment plus the position they show, which starts at -1 for none.
 */
package com.solraren.phone;

import android.widget.ImageView;
import android.widget.TextView;

class HistoryViewHolder {
	final CollectFragment owner;
	int position;
	ImageView posterView;
	TextView titleView;
	TextView typeView;
	TextView locateView;
	
	HistoryViewHolder(CollectFragment panel) {
		owner = panel;
		position = -1;
	}
}
