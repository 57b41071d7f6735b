/*
 * Supplies the rows of the definition selector's list. It reads the selector's parallel
 * definitions and definitionIds lists and its selectedId on every call, so the row count, labels
 * and highlight follow the selector's current data. Row views are recycled through a
 * DefinitionViewHolder stored as each view's tag.
 */
package com.solraren.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class DefinitionAdapter extends BaseAdapter {
    final DefinitionSelector selector;
    LayoutInflater inflater;
    
    DefinitionAdapter(DefinitionSelector parent) {
        selector = parent;
        
        inflater = LayoutInflater.from(parent.context);
    }

    @Override
    public int getCount() {
        return selector.definitions.size();
    }

    @Override
    public Object getItem(int position) {
        return selector.definitions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DefinitionViewHolder holder = null;
        // A row is inflated only when no recycled view is passed in, and the holder caches its
        // TextView so the lookup runs once per row view.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.media_resoure_listitem,null);
            
            holder = new DefinitionViewHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.resource_name);
            
            convertView.setTag(holder);
        } else {
            holder = (DefinitionViewHolder) convertView.getTag();
        }
        
        holder.nameView.setText(selector.definitions.get(position));
        // The selected id is compared with the id at the same position, so definitions and
        // definitionIds must be the same length. Both colors are set on every bind, so a recycled
        // row never keeps a previous highlight.
        if(selector.selectedId == selector.definitionIds.get(position))
            holder.nameView.setTextColor(0xFF177FCA);
        else
            holder.nameView.setTextColor(0xFFF1F1F1);
        
        return convertView;
    }
}
