/*
 * Turns the owner fragment's channel group into list rows, each showing a logo, the channel title
 * and the current program with its time span from the EPG manager. Logos come from the owner's
 * poster cache. When a bitmap is not cached yet, a row shows the default poster and asks the cache
 * to load it. Later, applyPoster puts the finished bitmap into any row still bound to that
 * position. Each inflated row's holder is kept so that posters can be reset or matched by
 * position.
 */
package com.solraren.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.epg.EpgEntry;
import com.solraren.epg.EpgManager;
import com.solraren.media.MediaItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ChannelListAdapter extends BaseAdapter {

	final ChannelListFragment owner;
	/**
	 * Gets one holder per inflated view, because recycled views reuse their tagged holder.
	 */
	private List<ChannelViewHolder> holders = new ArrayList<ChannelViewHolder>();
	private LayoutInflater inflater = null;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	public ChannelListAdapter(ChannelListFragment outer, Context c) {
		owner = outer;
		inflater = LayoutInflater.from(c);
	}
	
	public void resetPosters() {
		
		for (ChannelViewHolder h : holders) {
			h.logo.setImageResource(R.drawable.common_default_live_poster);
		}
	}
	
	/**
	 * Returns true only if some row is currently bound to position. False, including for a null
	 * bitmap, tells ChannelListHandler to recycle the bitmap.
	 */
	public boolean applyPoster(int position, Bitmap b) {
		
		if (b != null) {

			int count = 0;

			for (ChannelViewHolder h : holders) {

				if (h.position == position) {
					h.logo.setImageBitmap(b);
					count++;
				}
			}

			return count > 0;
		}

		return false;
	}
	
	@Override
	public int getCount() {
		
		// Reads the group size on every call, so a null group gives an empty list.
		return owner.group == null ? 0 : owner.group.items.size();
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
		
		ChannelViewHolder h = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.media_live_channel_list_item, null);
			h = new ChannelViewHolder(owner);
			h.logo = (ImageView) convertView
					.findViewById(R.id.imageView_channelLogo);
			h.channelName = (TextView) convertView
					.findViewById(R.id.textView_channelName);
			h.programName = (TextView) convertView
					.findViewById(R.id.textView_programName);
			h.programTime = (TextView) convertView
					.findViewById(R.id.textView_programTime);
			h.guideButton = (ImageButton) convertView
					.findViewById(R.id.programguide_button);

			h.guideButton.setOnClickListener(new GuideClickListener(owner));

			convertView.setTag(h);
			
			holders.add(h);
		}
		else {
			
			h = (ChannelViewHolder) convertView.getTag();
			
			// When a recycled row moves to a new position, the pending load for its old position
			// is cancelled. A position of -1 means the holder was never bound.
			if (h.position != position && h.position >= 0) {
				
				owner.posterCache.cancel(h.position);
			}
		}

		h.position = position;
		// GuideClickListener reads this tag to pick the channel whose guide it opens.
		h.guideButton.setTag(position);

		MediaItem ch = owner.group.items.get(position);
		
		if (ch.picture != null && ch.picture.length() > 0) {

			Bitmap b = owner.posterCache.get(position, ch.picture);

			if (b != null) {
				h.logo.setImageBitmap(b);
			} else {

				// The default poster stays until the load result reaches applyPoster.
				h.logo.setImageResource(R.drawable.common_default_live_poster);
				owner.posterCache.load(position, ch.picture);
			}
		} else {
			h.logo.setImageResource(R.drawable.common_default_live_poster);
		}
		
		h.channelName.setText(ch.title);
		
		EpgEntry e = EpgManager.getInstance().getNowAndNext(ch.id);
		if (e != null && e.current != null) {
			h.programName.setText(e.current.title);
			
			// The end time comes from the current entry, or else from the next entry's start. For
			// example, current 19:00 with no end and next at 19:30 shows 19:00 - 19:30.
			Date endTime = null;
			if (e.current.endTime != null) {
				endTime = e.current.endTime;
			}
			else if (e.next != null) {
				endTime = e.next.startTime;
			}
			
			if (endTime != null) {
				h.programTime.setText(timeFormat.format(e.current.startTime) +
						" - " + timeFormat.format(endTime));
			}
			else {
				h.programTime.setText("暂无");
			}
		}
		else {
			h.programName.setText("暂无");
			h.programTime.setText("暂无");
		}
		
		return convertView;
	}
}
