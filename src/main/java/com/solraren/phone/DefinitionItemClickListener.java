/*
 * Turns a tap on a definition row into a callback that carries that row's id from definitionIds,
 * not the row position.
 */
package com.solraren.phone;

import android.view.View;
import android.widget.AdapterView;

class DefinitionItemClickListener implements AdapterView.OnItemClickListener {
    final DefinitionSelector selector;
    
    DefinitionItemClickListener(DefinitionSelector formParent) {
        selector = formParent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check skips positions with no matching id, and nothing happens while no
        // listener is set.
        if(selector.listener!=null && position>=0 && position<selector.definitionIds.size()) 
            selector.listener.onDefinitionSelected(selector.definitionIds.get(position));
    }
}
