/*
 * Shows one text row per option string and colors the row at the selected index differently from
 * the rest. setItems swaps the list and the selection together and redraws.
 */
package com.solraren.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The option list of FilterDialog: the choices of the current group, the selected one in green.
 */
public class OtherTitleListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<String> items = new ArrayList<String>();
	/**
	 * -1 matches no row, so nothing is highlighted until setItems gives an index.
	 */
	private int selected = -1;

	public OtherTitleListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept by reference, not copied; an index past its end simply highlights nothing.
	 */
	public void setItems(List<String> items, int selected) {
		this.items = items;
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitleHolderOther holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.media_word_item, parent, false);
			holder = new TitleHolderOther(this);
			holder.titleView = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (TitleHolderOther) convertView.getTag();
		}
		holder.titleView.setText(items.get(position));
		// Both colors are set on every bind, because a recycled row keeps the color of the option
		// it showed before.
		holder.titleView.setTextColor(position == selected ? 0xFF16A421 : 0xFF212121);
		return convertView;
	}
}
