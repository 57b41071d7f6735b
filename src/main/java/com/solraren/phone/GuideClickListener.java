/*
 * Opens the program guide for the channel whose position the adapter stored in the guide button's
 * tag. Any failure reading the tag or the item is swallowed, so the tap does nothing.
 */
package com.solraren.phone;

import android.view.View;

import com.solraren.media.MediaItem;

class GuideClickListener implements View.OnClickListener {
	
	final ChannelListFragment owner;
	
	GuideClickListener(ChannelListFragment outer) {
		owner = outer;
	}
	
	@Override
	public void onClick(View v) {

		try {
			int position = (Integer) v.getTag();
			MediaItem ch = owner.group.items.get(position);
			owner.openEpg(ch.id);
		} catch (Exception e) {}
	}
}
