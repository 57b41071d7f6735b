/*
 * Holds one channel's id, title, the media item ids it lists and the items matched to those ids.
 */
package com.solraren.media;

import java.util.ArrayList;
import java.util.List;

public class Channel {

	public int id;
	public String title;
	public List<MediaItem> items;
	public List<Integer> channelIds;

	public Channel() {
		this.items = new ArrayList<MediaItem>();
		this.channelIds = new ArrayList<Integer>();
	}

}
