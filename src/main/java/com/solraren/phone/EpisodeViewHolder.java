/*
 * Caches an episode row's label view so EpisodeAdapter can rebind recycled rows.
 */
package com.solraren.phone;

import android.widget.TextView;

class EpisodeViewHolder {
    final EpisodeAdapter adapter;
    
    EpisodeViewHolder(EpisodeAdapter parent) {
        adapter = parent;
    }
    
    TextView nameView;
}
