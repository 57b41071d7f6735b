package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * The store-change and SNS codes all just reload the list.
 */
class CollectHandler extends Handler {
	final CollectFragment fragment;

	CollectHandler(CollectFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 161021953:
		case 161021955:
		case 161087496: {
			fragment.refreshList();
			break;
		}
		// Must equal posterWhat in CollectFragment. A poster that no row takes is recycled to
		// free its memory.
		case CollectFragment.posterWhat: {
			Bitmap image = (Bitmap) msg.obj;
			if (!fragment.collectAdapter.setPosterBitmap(msg.arg1, image)) {
				image.recycle();
			}
			break;
		}
		default:
			break;
		}
	}

}
