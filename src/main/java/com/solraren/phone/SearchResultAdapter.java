/*
 * List adapter for ActivityMediaSearchResult that shows the activity's result list and, until the
 * last page is reached, a trailing "more" row that schedules the next page. Each row keeps its
 * views in a SearchResultItemHolder, and the holders are also tracked here so posters that load
 * later can be applied by position. The adapter reads and updates the activity's paging state
 * (results, endReached, loading, pageNumber) and uses its image loader and handler.
 * SearchResultHandler calls applyBitmap when a poster arrives.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.solraren.media.MediaCategories;
import com.solraren.media.MediaInfo;

class SearchResultAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	final ActivityMediaSearchResult activity;
	private List<SearchResultItemHolder> items;
	
	SearchResultAdapter(ActivityMediaSearchResult activity) {
		this.activity = activity;
		
		inflater = LayoutInflater.from(activity);
		items = new ArrayList<SearchResultItemHolder>();
	}

	/**
	 * Sets the bitmap on every tracked holder currently bound to this position and reports whether
	 * any matched. A null bitmap or no match returns false, which lets the caller recycle the
	 * bitmap.
	 */
	public boolean applyBitmap(int position, Bitmap bitmap) {
		SearchResultItemHolder holder;
		boolean b = false;
		if (bitmap != null) {
			int c = 0;
			for (Iterator<SearchResultItemHolder> i = items.iterator(); i.hasNext();) {
				holder = i.next();
				
				if (holder.position == position) {
					holder.poster.setImageBitmap(bitmap);
					++c;
				}
			}
			b = c > 0;
		}		
		return b;
	}
	
	@Override
	public int getCount() {
		// With 20 results and more pages left this returns 21, and the last row is the footer.
		return (activity.endReached ? activity.results.size() : activity.results.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		SearchResultItemHolder holder;
		if (position >= activity.results.size()) {
			view = inflater.inflate(R.layout.media_search_result_more, null);
			// The footer has no holder tag, so if the list later recycles it for a data row, the
			// code below inflates a fresh item view instead.
			view.setTag(null);
			if (activity.endReached == false && activity.loading == false) {				
				// The page number rises only when no load is already pending. The pending message
				// is then replaced, so repeated footer draws within 100 ms request a single page.
				if (!activity.handler.hasMessages(ActivityMediaSearchResult.loadMoreWhat)) {
					++activity.pageNumber;
				}
				
				activity.handler.removeMessages(ActivityMediaSearchResult.loadMoreWhat);
				activity.handler.sendEmptyMessageDelayed(ActivityMediaSearchResult.loadMoreWhat, 100);
			}
		} else {
			if (convertView == null) {
				view = inflater.inflate(R.layout.media_search_result_list_item, null);
				holder = null;
			} else {
				holder = (SearchResultItemHolder) convertView.getTag();
				if (holder == null) {
					view = inflater.inflate(R.layout.media_search_result_list_item, null);
				} else {
					view = convertView;
				}
			}
			if (holder == null) {
				holder = new SearchResultItemHolder(this);
				holder.poster = (ImageView) view.findViewById(R.id.imageView_listMediaPic_searchShow);
				holder.typeView = (TextView) view.findViewById(R.id.textView_listMediaType_searchShow);
				holder.titleView = (TextView) view.findViewById(R.id.textView_listMediaTitle_searchShow);
				holder.areaView = (TextView) view.findViewById(R.id.textView_listMediaArea_searchShow2);
				holder.yearView = (TextView) view.findViewById(R.id.textView_listMediaYear_searchShow2);
				holder.directorView = (TextView) view.findViewById(R.id.textView_listMediaDirector_searchShow2);
				holder.actorsView = (TextView) view.findViewById(R.id.textView_listMediaActor_searchShow2);
				
				view.setTag(holder);
				// Each new holder is kept so applyBitmap can find it later.
				items.add(holder);
			} else {
				// The recycled row showed another item; drop its pending image load.
				if (holder.position != position && holder.position >= 0) {
					activity.imageLoader.cancel(holder.position);
				}
			}
			
			// The position is stored before the image lookup, so a poster reported for this
			// position lands on this row.
			holder.position = position;
			final MediaInfo info = (MediaInfo) activity.results.get(position);

			if (info.picUrl != null && info.picUrl.length() > 0) {
				// On a cache miss the default poster shows until a posterWhat message applies the
				// loaded bitmap.
				Bitmap bitmap = activity.imageLoader.get(position, info.picUrl);
				if (bitmap == null) {
					activity.imageLoader.load(position, info.picUrl);
					holder.poster
							.setImageResource(R.drawable.common_default_poster);
				} else {
					holder.poster.setImageBitmap(bitmap);
				}
			} else {
				holder.poster
						.setImageResource(R.drawable.common_default_poster);
			}

			holder.typeView.setText(MediaCategories
					.categoryName(info.mediaTypeId));
			holder.typeView.setTextColor(MediaCategories
					.colorOf(info.mediaTypeId));
			holder.titleView.setText(info.title);
			holder.areaView
					.setText(MediaCategories.regionName(info.areaId));
			holder.yearView.setText(info.year);
			holder.directorView.setText(info.directorStr);
			holder.actorsView.setText(info.actorStr);
		}
		return view;
	}
}
