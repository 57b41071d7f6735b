/*
 * Callback receiving the tapped button view, its index and item value.
 */
package com.solraren.common;

import android.view.View;

public interface ButtonClickListener {
	public void onButtonClick(View view,int position ,int value);
}
