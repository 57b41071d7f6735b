/*
 * Holds one grid cell's title and image views, with position starting at -1.
 */
package com.solraren.phone;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView titleView;
	ImageView imageView;
	int position;
	final ImageGridAdapter adapter;

	ViewHolder(ImageGridAdapter adapter) {
		this.adapter = adapter;
		position = -1;
	}
}
