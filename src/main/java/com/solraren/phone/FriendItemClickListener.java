/*
 * Opens a chat for the friend at the tapped position in fragment.friends. A null entry is ignored.
 */
package com.solraren.phone;

import android.view.View;
import android.widget.AdapterView;

import com.solraren.sns.Friend;

class FriendItemClickListener implements AdapterView.OnItemClickListener {
    final MainMenuChatFragment fragment;
    FriendItemClickListener( MainMenuChatFragment fragment ){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Friend friend = fragment.friends.get(pos);
        if( friend != null ){
            fragment.openChat( friend );
            
            // The row's unread dot is hidden at once. Any failure reading the holder from the tag
            // is swallowed, so it cannot disturb the tap after the chat has been started.
            try {
                FriendViewHolder getChildView = (FriendViewHolder)view.getTag();
                if( View.GONE != getChildView.unreadDot.getVisibility() ){                  
                    getChildView.unreadDot.setVisibility(View.GONE);
                }
            } catch (final Exception e) {
            }            
        }
    }
}
