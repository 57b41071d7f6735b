/*
 * Maps the menu's button ids to openMedia calls, using the ids that MediaMenuFragment builds from
 * each group base plus the button index. Id 201 opens only while SNSManager reports online, and
 * otherwise a long toast appears. Category button ids map to category ids that differ from their
 * index.
 */
package com.solraren.phone;

import android.view.View;
import android.widget.Toast;

import com.solraren.sns.SNSManager;

class MenuClickListener implements View.OnClickListener {

	final MediaMenuFragment fragment;

	MenuClickListener(MediaMenuFragment p) {
		fragment = p;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case 100:
			fragment.openMedia(MediaType.FRAGMENT_COLLECT, 0);
			break;
		case 101:
			fragment.openMedia(MediaType.FRAGMENT_HISTORY, 0);
			break;
		case 200:
			fragment.openMedia(MediaType.FRAGMENT_HOT, 0);
			break;
		case 201:
			// Offline, no screen opens and only the toast appears.
			if (SNSManager.getInstance().isOnline()) {
				fragment.openMedia(MediaType.FRAGMENT_POP, 0);
			} else {
				Toast.makeText(fragment.getActivity(),
						R.string.sns_error_unlogin, Toast.LENGTH_LONG).show();
			}
			break;
		case 300:
			fragment.openMedia(MediaType.FRAGMENT_LIVE, 0);
			break;
		case 301:
			// The category id passed is not the button index: 305 opens 11, 306 opens 10, 307
			// opens 5 and 308 opens 8.
			fragment.openMedia(MediaType.FRAGMENT_ITEMLIST,
					1);
			break;
		case 302:
			fragment.openMedia(MediaType.FRAGMENT_ITEMLIST, 2);
			break;
		case 303:
			fragment.openMedia(MediaType.FRAGMENT_ITEMLIST, 3);
			break;
		case 304:
			fragment.openMedia(MediaType.FRAGMENT_ITEMLIST, 4);
			break;
		case 305:
			fragment.openMedia(MediaType.FRAGMENT_ITEMLIST, 11);
			break;
		case 306:
			fragment.openMedia(MediaType.FRAGMENT_ITEMLIST, 10);
			break;
		case 307:
			fragment.openMedia(MediaType.FRAGMENT_ITEMLIST, 5);
			break;
		case 308:
			fragment.openMedia(MediaType.FRAGMENT_ITEMLIST, 8);
			break;
		default:
			break;
		}
	}

}
