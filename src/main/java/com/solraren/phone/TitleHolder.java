/*
 * Caches a title row's text view for TitleListAdapter.
 */
package com.solraren.phone;

import android.widget.TextView;

class TitleHolder {
	final TitleListAdapter owner;
	TextView titleView;
	
	TitleHolder(TitleListAdapter owner) {
		this.owner = owner;
	}
}
