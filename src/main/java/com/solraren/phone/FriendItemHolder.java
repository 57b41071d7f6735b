/*
 * View cache for one row of the friend request and search lists; statButton's tag holds the entry
 * a tap acts on, or null.
 */
package com.solraren.phone;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class FriendItemHolder {
	
	final ActivitySNSNewFriend activity;
	FriendItemHolder(ActivitySNSNewFriend activity) {
		this.activity = activity;
	}
	
	//显示好友图标
	ImageView icon;
	
	// 显示好友昵称
	TextView nickNameView;
	
	//状态按钮
	Button statButton;
}
