/*
 * Callback receiving the list position the user tapped in the resource selector dialog.
 */
package com.solraren.phone;

public interface OnResourceSelectedListener {

	void onResourceSelected(int position);
}
