/*
 * Callback through which a channel list reports a tapped row: its group index, row index and item.
 */
package com.solraren.phone;

import com.solraren.media.MediaItem;

public interface ChannelClickListener {
	
	public void onChannelChanged(int groupIndex, int channelIndex, MediaItem item);

}
