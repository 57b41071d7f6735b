/*
 * Applies friend remove and modify results on the UI thread by closing the loading dialog and
 * showing a toast; after a successful removal it finishes the screen with result 1 half a second
 * later.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class FriendInfoHandler extends Handler {
	
	final ActivitySNSFriendInfo activity;
	
	FriendInfoHandler(ActivitySNSFriendInfo activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 161087510:
			activity.hideLoadingDialog();
			CustomToast.makeText(activity,R.string.sns_friend_remove_success,Toast.LENGTH_LONG).show();
			
			this.sendEmptyMessageDelayed(256, 500L);
			
			break;
			
		case 161087511:
			activity.hideLoadingDialog();
			CustomToast.makeText(activity,R.string.sns_friend_remove_failed,Toast.LENGTH_LONG).show();
			break;
			
		case 161087512: {
			// Modify replies carry the user id in arg1; a reply for a different friend is ignored
			// and leaves the loading dialog open.
			if(activity.friend == null || activity.friend.userId != msg.arg1) break;
			
			activity.hideLoadingDialog();
			CustomToast.makeText(activity,R.string.sns_friend_modify_success,Toast.LENGTH_LONG).show();
			break;
		}
		case 161087513: {
			if(activity.friend == null || activity.friend.userId != msg.arg1) break;
			
			activity.hideLoadingDialog();
			CustomToast.makeText(activity,R.string.sns_friend_modify_failed,Toast.LENGTH_LONG).show();
			break;
		}
			
		case 256:{
			activity.finishWithResult(1);
			break;
		}
			
		}
	}
}
