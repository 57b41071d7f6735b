package com.solraren.phone;

import android.graphics.Bitmap;

/**
 * Called by ImageCache on its worker thread when the bitmap for a position has loaded.
 */
public interface OnBitmapLoadedListener {
	void onBitmapReady(Integer id, Bitmap bm);
}
