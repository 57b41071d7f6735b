package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.solraren.fetch.FetchListener;
import com.solraren.fetch.MidFetchThread;

import java.util.List;

/**
 * Handler for PopularFragment. 161021973 carries the top chat rooms' media ids: their media are
 * fetched into MediaRepository's history (MidFetchThread), then 0x101 lays the tiles out. 256 sets
 * a loaded poster (arg1 = tile position) on its tile.
 */
class PhotoHandler extends Handler {

	final PopularFragment fragment;

	PhotoHandler(PopularFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 161021973: {
			MidFetchThread fetch = new MidFetchThread(fragment.getActivity(), (List<Integer>) msg.obj);
			fetch.setListener(new FetchListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
					// The fragment's handler is null once it is destroyed.
					Handler h = fragment.handler;
					if (h != null) {
						h.sendEmptyMessage(PopularFragment.MSG_REFRESH_ITEMS);
					}
				}
			});
			fetch.startFetch();
			break;
		}
		case PopularFragment.MSG_REFRESH_ITEMS:
			if (fragment.listArea != null) {
				fragment.refreshItems();
			}
			break;
		case PopularFragment.MSG_POSTER_LOADED: {
			Bitmap b = (Bitmap) msg.obj;
			View tile = fragment.listArea == null ? null : fragment.listArea.findViewWithTag(msg.arg1);
			if (tile != null) {
				((ImageView) tile.findViewById(R.id.item_imageView)).setImageBitmap(b);
			} else {
				b.recycle();
			}
			break;
		}
		default:
			break;
		}
	}
}
