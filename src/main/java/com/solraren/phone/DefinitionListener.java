/*
 * Callback that receives the id of the definition row the user tapped in DefinitionSelector.
 */
package com.solraren.phone;

public interface DefinitionListener {
    void onDefinitionSelected(int defId);
}
