/*
 * Caches a title row's text view for OtherTitleListAdapter.
 */
package com.solraren.phone;

import android.widget.TextView;

class TitleHolderOther {
	final OtherTitleListAdapter owner;
	TextView titleView;
	
	TitleHolderOther(OtherTitleListAdapter owner) {
		this.owner = owner;
	}
}
