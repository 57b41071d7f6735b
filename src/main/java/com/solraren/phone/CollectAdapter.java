/*
 * Lists the fragment's collected media with a poster, a category name in its category colour, and
 * the title. Posters come from the fragment's imageLoader, keyed by row position. A cached bitmap
 * is shown at once. Otherwise the default poster is shown and a load is started. When that load
 * finishes, setPosterBitmap places the bitmap in every holder currently showing that position. A
 * recycled row cancels the load for the position it showed before.
 */
package com.solraren.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.media.MediaCategories;
import com.solraren.media.MediaInfo;

import java.util.ArrayList;
import java.util.List;

class CollectAdapter extends BaseAdapter {

	final CollectFragment fragment;

	/**
	 * Grows by one for each inflated row, so that finished posters can find the rows that show
	 * their position.
	 */
	private List<HistoryViewHolder> itemHolders = new ArrayList<HistoryViewHolder>();
	private LayoutInflater inflater = null;

	public CollectAdapter(CollectFragment fragment, Context context) {
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns false for a null image or when no holder shows the position, so the caller can
	 * recycle the bitmap. With holders at positions 2 and 7, a poster for 5 returns false.
	 */
	public boolean setPosterBitmap(int position, Bitmap image) {
		boolean used = false;
		if (image == null) {
			return used;
		}
		int count = 0;
		for (HistoryViewHolder holder : itemHolders) {
			if (holder.position == position) {
				holder.posterView.setImageBitmap(image);
				count++;
			}
		}

		if (count > 0) {
			used = true;
		}
		return used;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return fragment.collectItems == null ? 0 : fragment.collectItems
				.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.collectItems == null ? null : fragment.collectItems
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.media_collect_list_item,
					null);
			holder = new HistoryViewHolder(fragment);
			holder.posterView = (ImageView) convertView
					.findViewById(R.id.imageView_collectPic);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.textView_collectMediaType);
			holder.typeView = (TextView) convertView
					.findViewById(R.id.textView_collectMediaTitle);
			holder.locateView = (TextView) convertView
					.findViewById(R.id.textView_collectEpisodeTitle);
			convertView.setTag(holder);
			itemHolders.add(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
			// Cancels only when the row moves to a different position and its previous position
			// was non-negative.
			if (holder.position != position && holder.position >= 0) {
				fragment.imageLoader.cancel(holder.position);
			}
		}

		// Set before the poster request, so that setPosterBitmap can match this row when the load
		// for this position finishes.
		holder.position = position;
		// The list is assumed non-null here, because getCount reported rows.
		MediaInfo item = fragment.collectItems.get(position);
		if (item.picUrl != null && item.picUrl.length() > 0) {
			Bitmap image = fragment.imageLoader.get(
					position, item.picUrl);
			if (image == null) {
				holder.posterView.setImageResource(R.drawable.common_default_poster);
				fragment.imageLoader.load(position,
						item.picUrl);
			} else {
				holder.posterView.setImageBitmap(image);
			}
		} else {
			holder.posterView.setImageResource(R.drawable.common_default_poster);
		}

		holder.typeView.setText(item.title);
		holder.locateView.setText(item.title);

		// Both the category name and its colour are derived from mediaTypeId.
		holder.titleView.setText(MediaCategories.categoryName(item.mediaTypeId));
		holder.titleView.setTextColor(MediaCategories.colorOf(item.mediaTypeId));

		return convertView;
	}

}
