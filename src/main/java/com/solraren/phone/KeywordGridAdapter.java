/*
 * Supplies one centered text cell per string of the given list, in list order. The list is kept by
 * reference, so a caller that changes it must call notifyDataSetChanged for the grid to redraw.
 */
package com.solraren.phone;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One cell per keyword (hot keywords or search history) of ActivityMediaSearch's grids; taps are
 * handled by SearchItemClickListener.
 */
class KeywordGridAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	final ActivityMediaSearch activity;
	private final List<String> keywords;

	KeywordGridAdapter(Context context, ActivityMediaSearch activity, List<String> keywords) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; only its text is set below.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = (TextView) inflater.inflate(R.layout.media_word_item, parent, false);
			// Gravity is set only on freshly inflated cells, because a recycled cell already
			// carries it.
			cell.setGravity(Gravity.CENTER);
		}
		cell.setText(keywords.get(position));
		return cell;
	}
}
