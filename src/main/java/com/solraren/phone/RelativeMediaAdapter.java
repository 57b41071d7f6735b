/*
 * Binds the detail activity's mediaItems to related-media rows and loads posters in the
 * background. getView fills a RelativeViewHolder per row and asks ImageCache for the poster by
 * position; on a miss it shows the default poster and starts a load, whose result returns through
 * PosterCallback and PosterHandler to setPosterBitmap. Every holder ever created stays in items,
 * so a late bitmap can be matched to the row now showing that position. release() ends the loader
 * and handler when the list goes away, and getView must not run after it, since getView uses the
 * loader.
 */
package com.solraren.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.media.MediaInfo;

import java.util.ArrayList;
import java.util.List;

// 相关影片列表
class RelativeMediaAdapter extends BaseAdapter {

	final ActivityMediaDetailNew activity; // 宿主界面（影片详情）

	private LayoutInflater inflater;

	private ImageCache mImageLoader = null;
	/**
	 * Built with the adapter, so poster messages run on the thread that constructs it; release()
	 * sets it to null, which PosterCallback checks before sending.
	 */
	Handler handler = new PosterHandler(this);

	/**
	 * One entry per inflated row view; recycled views reuse their holder, so the list grows only
	 * to the number of row views ever inflated.
	 */
	private List<RelativeViewHolder> items = new ArrayList<RelativeViewHolder>();

	public RelativeMediaAdapter(ActivityMediaDetailNew activity, Context context) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);

		mImageLoader = new ImageCache(1);
		mImageLoader.setListener(new PosterCallback(this));
	}

	public void release() {
		if (mImageLoader != null) {
			mImageLoader.release();
			mImageLoader = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	// 在Adapter中根据position的值修改位置对应的bitmap
	public boolean setPosterBitmap(int position, Bitmap bitmap) {
		if (bitmap != null) {
			for (RelativeViewHolder item : items) {
				// Compared with the holder's current position, so a bitmap for a row since rebound
				// to another position is not shown and false is returned.
				if (item.position == position) {
					item.posterView.setImageBitmap(bitmap);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return activity.mediaItems.size();
	}

	@Override
	public Object getItem(int p) {
		return p;
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeViewHolder holder;

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.media_list_media_detail_relative, null);
			holder = new RelativeViewHolder(activity);
			holder.posterView = (ImageView) convertView.findViewById(R.id.imageView_mediaRelative);
			holder.scoreView = (TextView) convertView.findViewById(R.id.textView_mediaRelativeScore);
			holder.nameView = (TextView) convertView.findViewById(R.id.textView_mediaRelativeName);
			holder.actorsView = (TextView) convertView.findViewById(R.id.textView_mediaRelativeActors);
			holder.classView = (TextView) convertView.findViewById(R.id.textView_mediaRelativeClass);
			convertView.setTag(holder);

			// 保存model, 在线程回调后更新UI
			items.add(holder);
		} else {
			holder = (RelativeViewHolder) convertView.getTag();
		}

		holder.position = position;

		// 影片评分
		MediaInfo item = activity.mediaItems.get(position);
		// As on the detail page: a number is shown as a float, other or null text as is.
		try {
			holder.scoreView.setText(String.valueOf(Float.parseFloat(item.scores)));
		} catch (Exception e) {
			holder.scoreView.setText(item.scores);
		}

		// 影片名称
		holder.nameView.setText(item.title);

		// 主演
		holder.actorsView.setText("主演：" + item.actorStr);

		// 分类
		holder.classView.setText("分类：" + item.classStr);

		// 海报
		String imageURL = item.picUrl;
		if (imageURL != null && imageURL.length() > 0) {
			Bitmap bitmap = mImageLoader.get(position, imageURL);
			if (bitmap == null) {
				holder.posterView.setImageResource(R.drawable.common_default_poster);
				mImageLoader.load(position, imageURL);
			} else {
				holder.posterView.setImageBitmap(bitmap);
			}
		} else {
			holder.posterView.setImageResource(R.drawable.common_default_poster);
		}

		return convertView;
	}
}
