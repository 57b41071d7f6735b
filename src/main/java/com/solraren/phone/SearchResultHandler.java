/*
 * Handles messages for the search result screen: load-more requests, posters loaded for a row
 * position, and replies to a page request.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import com.solraren.media.MediaInfo;
import com.solraren.media.MediaParser;

class SearchResultHandler extends Handler {
	final ActivityMediaSearchResult activity;

	SearchResultHandler(ActivityMediaSearchResult activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ActivityMediaSearchResult.loadMoreWhat:
			activity.loadNextPage();
			break;
		case ActivityMediaSearchResult.posterWhat:
			Bitmap bitmap = (Bitmap) msg.obj;
			// A poster with no row bound to its position is recycled at once to free its memory.
			if (activity.resultAdapter.applyBitmap(msg.arg1, bitmap) == false) {
				bitmap.recycle();
			}
			break;
		case 1:
			String receiveStr;
			switch (msg.arg1) {
			case 36865:
				receiveStr = (String) msg.obj;
				List<MediaInfo> medias = new ArrayList<MediaInfo>();
				MediaParser.parseMediaList(receiveStr, medias);
				// Fewer than 20 items marks the last page: 12 items are appended and the footer
				// disappears, while exactly 20 keeps the footer so another page is requested. An
				// error reply also ends paging, and both paths clear loading.
				if (medias.size() < 20) {
					activity.endReached = true;
				}
				if (medias.size() > 0) {
					activity.results.addAll(medias);
				}
				activity.resultAdapter.notifyDataSetChanged();
				activity.loading = false;
				break;
			case 36866:
				activity.endReached = true;
				activity.resultAdapter.notifyDataSetChanged();
				activity.loading = false;
				break;
			}
			break;
		}
	}
}
