/*
 * Caches a friend row's avatar, name and unread-badge views. FriendListAdapter stores it as the
 * row's tag, and FriendItemClickListener reads the badge back from it.
 */
package com.solraren.phone;

import android.widget.ImageView;
import android.widget.TextView;

class FriendViewHolder {
    final FriendListAdapter adapter;
    FriendViewHolder( FriendListAdapter adapter ){
        this.adapter = adapter;
    }
    ImageView iconView = null;
    TextView nameView = null;
    TextView unreadDot = null;
}
