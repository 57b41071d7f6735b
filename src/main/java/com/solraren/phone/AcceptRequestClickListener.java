/*
 * Accepts an incoming friend request when its row button is tapped: the FriendEntry in the button
 * tag goes to SNSManager.updateChannel with a display name and a greeting built from the user's
 * own nickname.
 */
package com.solraren.phone;

import android.view.View;

import com.solraren.sns.FriendEntry;
import com.solraren.sns.SNSManager;

class AcceptRequestClickListener implements android.view.View.OnClickListener {
	final ActivitySNSNewFriend activity;
	AcceptRequestClickListener(ActivitySNSNewFriend activity) {
		this.activity = activity;
	}
	
	public void onClick(View v){
    	try{
    		// FriendRequestAdapter sets a null tag on disabled buttons, so taps on those rows do
    		// nothing.
    		if(v.getTag() != null) {
		    	FriendEntry req 
		    	= (FriendEntry)v.getTag();
		    	
		    	if( req != null ){
		    		String name = req.nickname;
		    		String desc = "我是"+SNSManager.getInstance().getNickname();
		    		// A request without a nickname is named by its numeric id, so userId 1024
		    		// gives the name "1024".
		    		if(name == null)
		    			name = Integer.toString(req.userId);
		    		activity.loadingDialog.show();
		    		SNSManager.getInstance().updateChannel(req.userId, name, desc);
		    	}
    		}
    	}catch(Exception e){}
    }
}
