/*
 * Holds one history row's views and the row position it shows, which is -1 until bound;
 * HistoryAdapter stores it as the view tag.
 */
package com.solraren.phone;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class HistoryItemHolder {
	final HistoryFragment owner;
	int position;
	RelativeLayout layout;
	ImageView posterView;
	TextView titleView;
	TextView episodeView;
	TextView typeView;
	TextView locateView;
	
	HistoryItemHolder(HistoryFragment hf) {
		owner = hf;
		position = -1;
	}
}
