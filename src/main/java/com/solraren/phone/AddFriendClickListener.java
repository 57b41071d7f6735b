/*
 * Sends a friend add request for a search result row: the Friend taken from the tapped button
 * supplies the target id and display name, and the greeting is a fixed prefix followed by the
 * current user's nickname.
 */
package com.solraren.phone;

import android.view.View;

import com.solraren.sns.SNSManager;
import com.solraren.sns.Friend;

/**
 * Sends an add request for the Friend in the tag; a null tag is ignored.
 */
class AddFriendClickListener implements android.view.View.OnClickListener {
	final ActivitySNSNewFriend activity;
	AddFriendClickListener(ActivitySNSNewFriend activity) {
		this.activity = activity;
	}
	
	public void onClick(View v){
    	try{
    		if(v.getTag() != null) {
    			Friend w 
		    	= (Friend)v.getTag();
		    	
		    	if( w != null ){
		    		String name = w.nickname;
		    		String desc = "我是"+SNSManager.getInstance().getNickname();
		    		// With no nickname the id is used as the name, so userId 1024 gives "1024".
		    		if(name == null)
		    			name = Integer.toString(w.userId);
		    		// Shown before addChannel so it stays up while the request is outstanding;
		    		// NewFriendHandler dismisses it when a send result message arrives.
		    		activity.loadingDialog.show();
		    		SNSManager.getInstance().addChannel(w.userId, name, desc);
		    	}
    		}
    	}catch(Exception e){}
    }
}
