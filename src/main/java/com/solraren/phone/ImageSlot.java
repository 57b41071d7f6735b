/*
 * Per-position record for an image grid adapter, starting with no bitmap, state 0, and neither
 * loaded nor pending.
 */
package com.solraren.phone;

import android.graphics.Bitmap;

class ImageSlot {
	final ImageGridAdapter adapter;
	int position;
	String url;
	Bitmap bitmap;
	boolean loaded;
	int state;
	boolean pending;

	ImageSlot(ImageGridAdapter adapter) {
		this.adapter = adapter;
		this.bitmap = null;
		this.loaded = false;
		this.state = 0;
		this.pending = false;
	}
}
