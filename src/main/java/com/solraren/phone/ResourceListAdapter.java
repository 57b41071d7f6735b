/*
 * Renders ResourceSelectorDialog's mList names as rows. When iconList has an entry at the same
 * position, that icon is drawn to the left of the name. It reads the dialog's lists directly, so
 * the size of mList sets the row count.
 */
package com.solraren.phone;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class ResourceListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	final ResourceSelectorDialog owner;
	
	ResourceListAdapter(ResourceSelectorDialog dialog) {
		owner = dialog;
		this.inflater = LayoutInflater.from(owner.context);
	}

	@Override
	public int getCount() {
		return owner.mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return owner.mList.get(pos);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View retView;
		ResourceItemHolder holder = null;
		if (convertView == null) {
			retView = this.inflater.inflate(R.layout.media_resoure_listitem, null);
			holder = new ResourceItemHolder(this);
			holder.nameText = (TextView)retView.findViewById(R.id.resource_name);
			retView.setTag(holder);
		}
		else {
			retView = convertView;
			holder = (ResourceItemHolder)retView.getTag();
		}
		holder.nameText.setText(owner.mList.get(pos));
		// Positions past the end of iconList get no icon. Each icon is scaled to a 20 dp square
		// with 5 dp of padding.
		if (pos >= 0 && pos < owner.iconList.size()) {
			Drawable icon = owner.context.getResources().getDrawable(owner.iconList.get(pos));
			icon.setBounds(0, 0, 
					MediaViewUtils.dpToPx(owner.context, 20), 
					MediaViewUtils.dpToPx(owner.context, 20));
			holder.nameText.setCompoundDrawablePadding(MediaViewUtils.dpToPx(owner.context, 5));
			holder.nameText.setCompoundDrawables(icon, null, null, null);
		}
		return retView;
	}

}
