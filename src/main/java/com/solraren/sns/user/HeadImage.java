/*
 * Pairs a full avatar bitmap with its thumbnail; recycleBitmaps frees both and nulls them, so a
 * second call does nothing more.
 */
package com.solraren.sns.user;

import android.graphics.Bitmap;

class HeadImage {
	final SnsUserManager owner;
	
	Bitmap image;
	Bitmap thumbnail;
	
	HeadImage(SnsUserManager owner) {
		this.owner = owner;
		this.image = null;
		this.thumbnail = null;
	}
	
	void recycleBitmaps() {
		if (null != image) {
			image.recycle();
			image = null;
		}
		if (null != thumbnail) {
			thumbnail.recycle();
			thumbnail = null;
		}
	}
}
