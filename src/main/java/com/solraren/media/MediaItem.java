/*
 * A channel entry with a numeric id, picture, title, flags and the non-empty links parsed for it.
 */
package com.solraren.media;

import java.util.ArrayList;
import java.util.List;

public class MediaItem {

	public int id;
	public String picture;
	public String title;
	public List<String> links;
	public int flags;

	public MediaItem() {
		this.flags = 0;
		this.links = new ArrayList<String>();
	}

}
