package com.solraren.phone;

import android.widget.ImageView;
import android.widget.TextView;

class MediaGridHolder {
	final MediaListFragment fragment;
	int position;
	ImageView posterView;
	TextView titleView;
	
	MediaGridHolder(MediaListFragment mlf) {
		fragment = mlf;
		// Starts at -1, below any grid position, so no load is cancelled before the first bind.
		position = -1;
	}
}
