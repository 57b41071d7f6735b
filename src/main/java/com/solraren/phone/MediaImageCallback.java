package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Message;

public class MediaImageCallback implements OnBitmapLoadedListener {
	final MediaListFragment fragment;
	
	public MediaImageCallback(MediaListFragment hf) {
		fragment = hf;
	}
	
	@Override
	public void onBitmapReady(Integer id, Bitmap bm) {
		if (fragment.handler != null) {
			Message msg = new Message();
			// Posts the bitmap as message 257 with the grid position in arg1.
			msg.what = MediaListFragment.posterWhat;
			msg.arg1 = id;
			msg.obj = bm;
			fragment.handler.sendMessage(msg);
		} else {
			// No handler to deliver to, so the bitmap is recycled here.
			bm.recycle();
		}
	}
}
