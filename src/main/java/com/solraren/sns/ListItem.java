/*
 * Holds one list entry's name, selection flag, count and three bitmaps, tied to its owning
 * AvatarCacheThread; the constructor starts every field empty.
 */
package com.solraren.sns;

import android.graphics.Bitmap;

class ListItem {
	final AvatarCacheThread owner;
	int index;
	
	String name;
	boolean selected;
	int count;
	Bitmap image;
	Bitmap thumb;
	Bitmap preview;
	
	ListItem(AvatarCacheThread owner) {
		this.owner = owner;
		this.index = 0;
		this.name = null;
		this.selected = false;
		this.count = 0;
		this.image = null;
		this.thumb = null;
		this.preview = null;
	}
}
