/*
 * Recycles the given bitmap, doing nothing when it is null.
 */
package com.solraren.common;

import android.graphics.Bitmap;

public class BitmapUtil {

	public static void recycleBitmap(Bitmap bitmap) {
		if(bitmap != null) {
			bitmap.recycle();
		}
	}
	
}
