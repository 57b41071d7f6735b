/*
 * Applies page replies and timed messages to MediaListFragment on the handler's thread. A what of
 * 1 carries a page result. loadMoreWhat, posterWhat and refreshWhat call back into the fragment to
 * load the next page, set a poster, or reload.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.solraren.media.MediaInfo;
import com.solraren.media.MediaParser;

import java.util.ArrayList;
import java.util.List;

class MediaListHandler extends Handler {
	final MediaListFragment fragment;
	
	MediaListHandler(MediaListFragment mlf) {
		fragment = mlf;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				List<MediaInfo> entries = null;
				switch (msg.arg1) {
					case 36865:
						entries = new ArrayList<MediaInfo>();
						// obj is the page text, and the parsed entries are appended to the end of
						// items.
						MediaParser.parseMediaList((String) msg.obj, entries);
						// a short page means there is nothing more to load
						if (entries.size() < 21) {
							fragment.reachedEnd = true;
						}
						if (entries.size() > 0) {
							fragment.items.addAll(entries);
						}
						
						fragment.adapter.notifyDataSetChanged();
						fragment.loading = false;
						fragment.hideLoading();
						return;
					
					// An arg1 of 36866 stops paging until the next reload, so scrolling does not
					// request the failed page again.
					case 36866:
						fragment.reachedEnd = true;
						fragment.adapter.notifyDataSetChanged();
						fragment.loading = false;
						fragment.hideLoading();
						return;
				}
				break;
			
			case MediaListFragment.loadMoreWhat:
				fragment.loadNextPage();
				break;
			
			case MediaListFragment.posterWhat:
				Bitmap bm = (Bitmap) msg.obj;
				if (!fragment.adapter.applyPoster(msg.arg1, bm)) {
					bm.recycle();
				}
				break;
			
			case MediaListFragment.refreshWhat:
				fragment.reload();
				break;
		}
	}
}
