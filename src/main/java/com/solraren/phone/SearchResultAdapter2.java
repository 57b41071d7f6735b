/*
 * Adapter for activity.searchResults that draws each Friend with nickname, online icon and an add
 * button. The button is disabled with a null tag when the user is already a friend or SNSManager
 * holds a channel for them that is both accepted and pending; otherwise it is enabled and carries
 * the Friend for AddFriendClickListener.
 */
package com.solraren.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.sns.FriendEntry;
import com.solraren.sns.SNSManager;
import com.solraren.sns.Friend;

class SearchResultAdapter2 extends BaseAdapter {
	final ActivitySNSNewFriend activity;
	private LayoutInflater inflater;
	
    SearchResultAdapter2(ActivitySNSNewFriend activity) {
    	this.activity = activity;
    	inflater = LayoutInflater.from(activity);
    }
    
    public int getCount() {
    	
    		return activity.searchResults.size();
    	
    }

    public Object getItem(int position) {
    	
    		return activity.searchResults.get(position);
   
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	FriendItemHolder holder;
    	if(null == convertView)
		{
    		
			convertView = inflater.inflate(R.layout.sns_new_friend_list_item, null);
			holder = new FriendItemHolder(activity);
			
			holder.icon = (ImageView)convertView.findViewById(R.id.searchResultFriendIcon);
			holder.nickNameView = (TextView)convertView.findViewById(R.id.searchResultFriendNickName);
			holder.statButton = (Button)convertView.findViewById(R.id.searchResultFriendStat);
			// One listener per inflated row; it reads the Friend from the tag at tap time, so
			// rebinding only has to swap the tag.
			holder.statButton.setOnClickListener(new AddFriendClickListener(activity));
			
			convertView.setTag(holder);
		}else
			holder = (FriendItemHolder) convertView.getTag();
    	
    	Friend w 
    		= (Friend)activity.searchResults.get(position);
    	
    	if(w.nickname == null)
    		holder.nickNameView.setText("未知");
    	else
    		holder.nickNameView.setText(w.nickname);
    	
    	if(w.online)
    		holder.icon.setImageResource(R.drawable.main_menu_icon_user_online);
    	else
    		holder.icon.setImageResource(R.drawable.main_menu_icon_user_offline);
    	
    	if(SNSManager.getInstance().hasUser(w.userId)) {
    		holder.statButton.setText("已添加");
    		holder.statButton.setTextColor(0xFF4C4C4C);	//	深灰
    		holder.statButton.setEnabled(false);
    		holder.statButton.setTag(null);
    	}else{
    		
    		// With no channel for this user getChannel's result is null and the row falls through
    		// to the add state.
    		FriendEntry ch = SNSManager.getInstance().getChannel(w.userId);
    		// A channel with accepted=true but pending=false still shows the enabled add button.
    		if(ch != null && ch.accepted && ch.pending){
    			holder.statButton.setText("已添加");
	    		holder.statButton.setTextColor(0xFF4C4C4C);	//	深灰
	    		holder.statButton.setEnabled(false);
	    		holder.statButton.setTag(null);
    		}else{
    			holder.statButton.setText("添加");
	    		holder.statButton.setTextColor(0xFF177FCA);
	    		holder.statButton.setEnabled(true);
	    		// Each branch sets text, color, enabled state and tag because the row may be a
	    		// recycled one last bound to another user.
	    		holder.statButton.setTag(w);
    		}
    	}
    	
    	return convertView;
    }
}
