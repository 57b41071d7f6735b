/*
 * Caches a definition row's label view so DefinitionAdapter can rebind recycled rows without
 * looking the view up again.
 */
package com.solraren.phone;

import android.widget.TextView;

class DefinitionViewHolder {
    final DefinitionAdapter adapter;
    
    DefinitionViewHolder(DefinitionAdapter parent) {
        adapter = parent;
    }
    
    TextView nameView;
}
