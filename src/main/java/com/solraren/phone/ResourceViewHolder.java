/*
 * Holds a recycled row's name TextView so getView skips findViewById on reuse.
 */
package com.solraren.phone;

import android.widget.TextView;

class ResourceViewHolder {
	final ResourceAdapter owner;

	ResourceViewHolder(ResourceAdapter owner) {
		this.owner = owner;
	}

	TextView nameView;
}
