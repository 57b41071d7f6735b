/*
 * Supplies the history list rows from the fragment's records, reusing row views through
 * HistoryItemHolder tags. It keeps every holder it creates so that a poster arriving later can
 * find its row. Posters come from the fragment's ImageCache, keyed by row position. A poster that
 * is not yet cached shows the default image and is requested, and HistoryHandler later hands the
 * bitmap to applyPoster.
 */
package com.solraren.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.media.HistoryEntry;
import com.solraren.media.MediaCategories;

import java.util.ArrayList;
import java.util.List;

class HistoryAdapter extends BaseAdapter {
	final HistoryFragment fragment;
	
	/**
	 * Holds every holder ever inflated; holders are only added, and applyPoster searches the list
	 * by position.
	 */
	private List<HistoryItemHolder> items;
	
	private LayoutInflater inflater = null;
	
	public HistoryAdapter(HistoryFragment hf, Context context) {
		fragment = hf;
		items = new ArrayList<HistoryItemHolder>();
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Sets bm on each holder now showing row pos and reports whether any took it, so
	 * HistoryHandler can recycle a bitmap no row uses.
	 */
	public boolean applyPoster(int pos, Bitmap bm) {
		if (null == bm) {
			return false;
		}
		int applied = 0;
		for (HistoryItemHolder holder : this.items) {
			if (holder.position == pos) {
				holder.posterView.setImageBitmap(bm);
				applied++;
			}
		}
		return applied > 0;
	}
	
	@Override
	public int getCount() {
		// Null records, before the first refresh, count as an empty list.
		return (fragment.records == null ? 0 : fragment.records.size());
	}
	
	@Override
	public Object getItem(int position) {
		return (null == fragment.records ? null : fragment.records.get(position));
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.media_history_list_item, null);
			holder = new HistoryItemHolder(fragment);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_record);
			holder.posterView = (ImageView) convertView.findViewById(R.id.imageView_recordPic);
			holder.titleView = (TextView) convertView.findViewById(R.id.textView_recordMediaTitle);
			holder.episodeView = (TextView) convertView.findViewById(R.id.textView_recordEpisodeTitle);
			holder.locateView = (TextView) convertView.findViewById(R.id.textView_recordLocate);
			holder.typeView = (TextView) convertView.findViewById(R.id.textView_recordMediaType);
			convertView.setTag(holder);
			items.add(holder);
		} else {
			holder = (HistoryItemHolder) convertView.getTag();
			// A reused row that moves to a new position cancels the load for its old position; -1
			// means it never had one.
			if (holder.position != position) {
				if (holder.position >= 0) {
					fragment.imageLoader.cancel(holder.position);
				}
			}
		}
		
		holder.position = position;
		
		HistoryEntry entry = fragment.records.get(position);
		
		if (null != entry.media.picUrl
			&& entry.media.picUrl.length() > 0) {
			// The cache key is the row position; a null result means the poster is not loaded yet,
			// so the default shows while load fetches it.
			Bitmap bm = fragment.imageLoader.get(position, entry.media.picUrl);
			if (bm == null) {
				holder.posterView.setImageResource(R.drawable.common_default_poster);
				fragment.imageLoader.load(position, entry.media.picUrl);
			} else {
				holder.posterView.setImageBitmap(bm);
			}
		} else {
			holder.posterView.setImageResource(R.drawable.common_default_poster);
		}
		
		holder.titleView.setText(entry.media.title);
		holder.episodeView.setText(entry.eventType);
		holder.typeView.setText(MediaCategories.categoryName(entry.media.mediaTypeId));
		holder.typeView.setTextColor(MediaCategories.colorOf(entry.media.mediaTypeId));
		
		// A position containing a colon is shown as is; otherwise it is a count of seconds, e.g.
		// "125" becomes 125000 ms and is shown as 00:02:05 after the watch-to prefix.
		if (entry.position.contains(":")) {
			holder.locateView.setText(entry.position);
		} else {
			String pos = fragment.formatDuration(Integer.parseInt(entry.position) * 1000);
			holder.locateView.setText(fragment.watchToText + pos);
		}
		
		return convertView;
	}
}
