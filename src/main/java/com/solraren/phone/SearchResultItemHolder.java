/*
 * Holds one result row's views and its bound position; -1 marks a new, unbound row, for which the
 * adapter cancels no image load.
 */
package com.solraren.phone;

import android.widget.ImageView;
import android.widget.TextView;

class SearchResultItemHolder {
	final SearchResultAdapter adapter;
	int position;
	ImageView poster;
	TextView typeView;
	TextView titleView;
	TextView areaView;
	TextView yearView;
	TextView directorView;
	TextView actorsView;

	SearchResultItemHolder(SearchResultAdapter adapter) {
		this.adapter = adapter;
		position = -1;
	}
}
