/*
 * Forwards a tapped row's position to the dialog's OnItemSelectedListener, if one is set. It does
 * not close the dialog.
 */
package com.solraren.phone;

import android.view.View;
import android.widget.AdapterView;

class ResourceItemClickListener implements AdapterView.OnItemClickListener {
	final ResourceSelectorDialog owner;
	
	ResourceItemClickListener(ResourceSelectorDialog dialog) {
		owner = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int pos, long id) {
		if (owner.listener != null) {
			owner.listener.onItemSelected(pos);
		}
	}

}
