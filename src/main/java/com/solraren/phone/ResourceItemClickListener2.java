/*
 * Forwards row clicks to the owning dialog's listener with only the position, reading the listener
 * at click time. Clicks made while no listener is set are ignored and the dialog stays open.
 */
package com.solraren.phone;

import android.view.View;
import android.widget.AdapterView;

class ResourceItemClickListener2 implements AdapterView.OnItemClickListener {

	final ResourceSelectorDialog2 owner;

	ResourceItemClickListener2(ResourceSelectorDialog2 owner) {
		this.owner = owner;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.owner.listener != null) {
			this.owner.listener.onResourceSelected(position);
		}
	}

}
