/*
 * Maps a photo menu button index to an action: 0 takes a photo, 1 picks an existing one, and any
 * other index does nothing.
 */
package com.solraren.phone;

import android.view.View;

import com.solraren.common.ButtonClickListener;

class SnsUserInfoItemClickListener implements ButtonClickListener{
	final ActivitySNSUserInfo activity;
	SnsUserInfoItemClickListener(final ActivitySNSUserInfo formActivity){
		activity = formActivity;
	}

	@Override
    public void onButtonClick(View v, int index, int extra) {
		if(index==0)
			activity.takePhoto();
		else if(index == 1)
			activity.pickPhoto();
    }
}
