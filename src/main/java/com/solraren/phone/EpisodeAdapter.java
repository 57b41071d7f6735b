/*
 * Supplies episode rows for EpisodeSelector's list, reading the selector's episodes, selectedIndex
 * and layout mode directly. Row views are recycled through EpisodeViewHolder. The selected row
 * gets a leading play icon, and every other row has its icons cleared, so a recycled row carries
 * no stale marker.
 */
package com.solraren.phone;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.media.Episode;

class EpisodeAdapter extends BaseAdapter {
    final EpisodeSelector selector;
    LayoutInflater inflater;
    
    EpisodeAdapter(EpisodeSelector parent) {
        selector = parent;
        
        inflater = LayoutInflater.from(parent.context);
    }

    @Override
    public int getCount() {
        // A null episode list shows as an empty list instead of failing.
        return selector.episodes == null ? 0 : selector.episodes.size();
    }

    @Override
    public Object getItem(int position) {
        return selector.episodes == null ? null : selector.episodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpisodeViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.media_resoure_listitem,null);
            
            holder = new EpisodeViewHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.resource_name);
            // Wide mode left-aligns the row content. It is applied only when a row is first
            // inflated, which holds because episodeNo is fixed in the selector's constructor.
            if(selector.isWideLayout()) {
                LinearLayout layout = (LinearLayout) convertView;
                layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
            convertView.setTag(holder);
        } else {
            holder = (EpisodeViewHolder) convertView.getTag();
        }
        
        // For an out-of-range position the label is not set, so a recycled row keeps its old text.
        if(position >= 0 && position < selector.episodes.size())
                holder.nameView.setText(selector.episodes.get(position).title);
        
        // The row at selectedIndex gets the play drawable at 20 by 20 with 5 dp padding; -1 marks
        // no row.
        if(position == selector.selectedIndex) {
            MediaViewUtils.setDrawableLeft(selector.context,
                    holder.nameView, R.drawable.media_play_bg, 20, 20);
            
            holder.nameView.setCompoundDrawablePadding(
                    MediaViewUtils.dpToPx(selector.context, 5.0f));
        } else {
            // Both the drawable and its padding are reset, so an unselected row never inherits the
            // icon gap.
            holder.nameView.setCompoundDrawables(null, null, null, null);
            holder.nameView.setCompoundDrawablePadding(0);
        }
            
        return convertView;
    }
}
