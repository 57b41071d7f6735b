/*
 * Opens the media detail activity for a tapped list item, passing the type id and the item's id as
 * extras.
 */
package com.solraren.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solraren.media.MediaInfo;

import java.util.List;

public class MediaItemClickListener implements AdapterView.OnItemClickListener {
	
	private String typeId;
	
	private List<MediaInfo> items;
	
	private Context context;
	
	public MediaItemClickListener(String typeId, List<MediaInfo> items, Context context) {
		this.typeId = typeId;
		this.items = items;
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Positions outside the list are ignored; the list is held by reference, so items added to
		// it later become clickable.
		if (position >= 0 && position < items.size()) {
			MediaInfo mi = items.get(position);
			Intent intent = new Intent(context, ActivityMediaDetailNew.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("typeId", typeId);
			intent.putExtra("mid", mi.id);
			// context must be an Activity, since it is cast for the slide transition right after
			// the start.
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
}
