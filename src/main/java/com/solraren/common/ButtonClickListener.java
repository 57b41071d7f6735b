package com.solraren.common;

import android.view.View;

public interface ButtonClickListener {
	public void onItemClick2(View view,int position ,int value);
}
