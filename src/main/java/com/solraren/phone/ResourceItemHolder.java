/*
 * Caches a resource row's name view in the row's tag.
 */
package com.solraren.phone;

import android.widget.TextView;

class ResourceItemHolder {
	TextView nameText;
	final ResourceListAdapter owner;
	
	ResourceItemHolder(ResourceListAdapter adapter){
		owner = adapter;
	}
}
