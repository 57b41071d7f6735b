package com.solraren.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the suggestion list of ActivityMediaSearch. The list object is the activity's popWords,
 * refilled in place, so the adapter always shows its current content.
 */
class PopWordsAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	final ActivityMediaSearch activity;
	private final List<String> words;

	PopWordsAdapter(Context context, ActivityMediaSearch activity, List<String> words) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.words = words;
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) inflater.inflate(R.layout.media_word_item, parent, false);
		}
		row.setText(words.get(position));
		return row;
	}
}
