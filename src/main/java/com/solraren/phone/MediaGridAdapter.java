/*
 * Feeds the fragment's items to the grid, reusing cell views through MediaGridHolder tags. It
 * keeps all holders so that applyPoster can find the cell for a poster that arrives later. Binding
 * the last cell also schedules the next page load through the fragment's handler.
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

import com.solraren.media.MediaInfo;

import java.util.ArrayList;
import java.util.List;

class MediaGridAdapter extends BaseAdapter {
	final MediaListFragment fragment;
	
	private LayoutInflater inflater = null;
	private List<MediaGridHolder> holders = new ArrayList<MediaGridHolder>();
	
	public MediaGridAdapter(MediaListFragment mlf, Context context) {
		fragment = mlf;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Returns whether any cell showing pos took the bitmap; a false result makes MediaListHandler
	 * recycle it.
	 */
	public boolean applyPoster(int pos, Bitmap bm) {
		if (null == bm) {
			return false;
		}
		int applied = 0;
		for (MediaGridHolder holder : this.holders) {
			if (holder.position == pos) {
				holder.posterView.setImageBitmap(bm);
				applied++;
			}
		}
		return applied > 0;
	}
	
	@Override
	public int getCount() {
		return fragment.items.size();
	}
	
	@Override
	public Object getItem(int pos) {
		return fragment.items.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(int pos, View convert, ViewGroup parent) {
		MediaGridHolder holder = null;
		if (null == convert) {
			int res = R.layout.media_list_grid_view_item;
			// The layout is chosen only when a cell is inflated, and the poster shape is fixed for
			// the fragment, so every cell in one grid shares it.
			if (fragment.isHorizontalPoster()) {
				res = R.layout.media_list_grid_view_item_hor_poster;
			}
			convert = inflater.inflate(res, null);
			holder = new MediaGridHolder(fragment);
			holder.posterView = (ImageView) convert.findViewById(R.id.item_imageView);
			holder.titleView = (TextView) convert.findViewById(R.id.item_textView);
			convert.setTag(holder);
			holders.add(holder);
		} else {
			holder = (MediaGridHolder) convert.getTag();
			// A reused cell bound to a new position cancels the load for its old one; -1 means it
			// never had one.
			if (holder.position != pos) {
				if (holder.position >= 0) {
					fragment.imageLoader.cancel(holder.position);
				}
			}
		}
		
		holder.position = pos;
		MediaInfo item = fragment.items.get(pos);
		
		holder.titleView.setText(item.title);
		
		if (null != item.picUrl
			&& item.picUrl.length() > 0) {
			Bitmap bm = fragment.imageLoader.get(pos, item.picUrl);
			if (bm == null) {
				holder.posterView.setImageResource(R.drawable.common_default_poster);
				fragment.imageLoader.load(pos, item.picUrl);
			} else {
				holder.posterView.setImageBitmap(bm);
			}
		} else {
			holder.posterView.setImageResource(R.drawable.common_default_poster);
		}
		
		// 预读
		if (!fragment.reachedEnd
			&& !fragment.loading) {
			if (pos >= fragment.items.size() - 1) {
				if (!fragment.handler.hasMessages(MediaListFragment.loadMoreWhat)) {
					fragment.pageNumber++;
				}
				fragment.handler.removeMessages(MediaListFragment.loadMoreWhat);
				fragment.handler.sendEmptyMessageDelayed(MediaListFragment.loadMoreWhat, 200);
			}
		}
		
		return convert;
	}
}
