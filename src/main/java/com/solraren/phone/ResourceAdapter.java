/*
 * Binds the owning dialog's resourceNames and resourceIcons to its ListView, reading both lists on
 * every call, so the row count follows resourceNames.
 */
package com.solraren.phone;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class ResourceAdapter extends BaseAdapter {

	LayoutInflater inflater;
	final ResourceSelectorDialog2 owner;

	ResourceAdapter(ResourceSelectorDialog2 owner) {
		this.owner = owner;
		inflater = LayoutInflater.from(this.owner.context);
	}

	public int getCount() {
		return this.owner.resourceNames.size();
	}

	public Object getItem(int position) {
		return this.owner.resourceNames.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the row's holder via the view tag. An icon is set only when resourceIcons has that
	 * index; it is scaled to a 20dp square with 5dp padding. setBounds is required before
	 * setCompoundDrawables, which does not size the drawable itself.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		ResourceViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.media_resoure_listitem,
					null);
			vh = new ResourceViewHolder(this);
			vh.nameView = (TextView) convertView
					.findViewById(R.id.resource_name);
			convertView.setTag(vh);
		} else {
			vh = (ResourceViewHolder) convertView.getTag();
		}

		vh.nameView.setText(this.owner.resourceNames.get(position));

		if (position >= 0 && position < this.owner.resourceIcons.size()) {
			Drawable d = this.owner.context.getResources().getDrawable(
					this.owner.resourceIcons.get(position));
			d.setBounds(0, 0, MediaViewUtils.dpToPx(this.owner.context, 20),
					MediaViewUtils.dpToPx(this.owner.context, 20));

			vh.nameView.setCompoundDrawablePadding(MediaViewUtils.dpToPx(
					this.owner.context, 5));
			vh.nameView.setCompoundDrawables(d, null, null, null);
		}

		ret = convertView;

		return ret;
	}
}
