/*
 * Callback that receives the position of a tapped resource list row.
 */
package com.solraren.phone;

public interface OnItemSelectedListener {
	void onItemSelected(int index);
}
