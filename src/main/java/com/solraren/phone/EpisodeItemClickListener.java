/*
 * Forwards a tap on an episode row to the selector's listener as the row position, which indexes
 * the episodes list; nothing happens while no listener is set.
 */
package com.solraren.phone;

import android.view.View;
import android.widget.AdapterView;

class EpisodeItemClickListener implements AdapterView.OnItemClickListener {
    final EpisodeSelector selector;
    
    EpisodeItemClickListener(EpisodeSelector formParent) {
        selector = formParent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(selector.listener!=null) 
            selector.listener.onEpisodeSelected(position);
    }
}
