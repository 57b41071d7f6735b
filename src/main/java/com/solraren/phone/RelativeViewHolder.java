/*
 * Holds a related-media row's views and its current list position, which stays -1 until getView
 * binds it, so no poster bitmap matches it earlier.
 */
package com.solraren.phone;

import android.widget.ImageView;
import android.widget.TextView;

// 相关影片列表项
class RelativeViewHolder {

	final ActivityMediaDetailNew activity; // 宿主界面（影片详情）

	int position; // 在父Adapter中的位置

	ImageView posterView; // 海报图片
	TextView scoreView; // 影片评分
	TextView nameView; // 影片名称
	TextView actorsView; // 影片主演
	TextView classView; // 影片分类

	RelativeViewHolder(ActivityMediaDetailNew activity) {
		this.activity = activity;
		this.position = -1;
	}
}
