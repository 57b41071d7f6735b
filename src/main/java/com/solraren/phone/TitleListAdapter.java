/*
 * Shows one row per group title and gives the row at the current index an opaque white background,
 * and every other row a transparent one. setCurrent moves that mark and redraws the list.
 */
package com.solraren.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The group list of FilterDialog (type, area, year): one title a row, the group whose options are
 * shown is highlighted.
 */
public class TitleListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Kept by reference; the row count follows the list's current size.
	 */
	private final List<String> titles;
	/**
	 * Starts at 0, so the first group is marked before any setCurrent call.
	 */
	private int current = 0;

	public TitleListAdapter(Context context, List<String> titles) {
		this.inflater = LayoutInflater.from(context);
		this.titles = titles;
	}

	public void setCurrent(int group) {
		current = group;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitleHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.media_word_item, parent, false);
			holder = new TitleHolder(this);
			holder.titleView = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (TitleHolder) convertView.getTag();
		}
		holder.titleView.setText(titles.get(position));
		// Both backgrounds are set on every bind, because a recycled row would otherwise keep the
		// mark of the row it showed before.
		holder.titleView.setBackgroundColor(position == current ? 0xFFFFFFFF : 0x00000000);
		return convertView;
	}
}
