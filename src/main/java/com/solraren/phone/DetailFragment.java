/*
 * Shows a media item's details and poster in a fragment page, reading everything from fields of
 * the owning detail activity. onCreateView inflates the layout, caches each view, sizes the cover,
 * then calls updateInfo and updateCover so data that arrived earlier is shown at once. Both update
 * methods can be called again after later loads, and each skips views or data that are still null.
 */
package com.solraren.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.media.MediaCategories;

class DetailFragment extends Fragment {
	final ActivityMediaDetailNew activity;
	private ImageView coverView = null;
	private TextView descView = null;
	private TextView areaView = null;
	private TextView yearView = null;
	private TextView episodeLabel = null;
	private TextView episodeView = null;
	private TextView directorView = null;
	private TextView actorsView = null;
	private TextView classesView = null;
	private TextView scoreView = null;

	DetailFragment(ActivityMediaDetailNew activity) {
		this.activity = activity;
	}

	public void updateCover() {

		// Either the bitmap or the view may still be null here, because the poster can arrive
		// before onCreateView, which repeats this call.
		if (this.activity.posterBitmap != null && this.coverView != null) {
			this.coverView.setImageBitmap(this.activity.posterBitmap);
		}
	}

	public void updateInfo() {

		// Without media info nothing is touched, and each view is set only if it has already been
		// created.
		if (this.activity.mediaInfo != null) {
			if (this.descView != null) {
				this.descView.setText(this.activity.mediaInfo.detailDesc);
			}
			if (this.areaView != null) {
				this.areaView.setText(MediaCategories
						.regionName(this.activity.mediaInfo.areaId));
			}
			if (this.yearView != null) {
				this.yearView.setText(this.activity.mediaInfo.year);
			}
			if (this.episodeLabel != null) {
				// A mediaTypeId of exactly "1" picks the time-length label; any other value, null
				// included, picks the episode label, while the value view below shows timelong in
				// both cases.
				if ("1".equals(this.activity.mediaInfo.mediaTypeId)) {
					this.episodeLabel.setText(R.string.media_timelong_colon);	
				}else{
					this.episodeLabel.setText(R.string.media_episode_colon);	
				}			
			}
			if (this.episodeView != null) {
				this.episodeView.setText(this.activity.mediaInfo.timelong);
			}
			if (this.classesView != null) {
				this.classesView.setText(this.activity.mediaInfo.classStr);
			}
			if (this.directorView != null) {
				this.directorView.setText(this.activity.mediaInfo.directorStr);
			}
			if (this.actorsView != null) {
				this.actorsView.setText(this.activity.mediaInfo.actorStr);
			}
			if (this.scoreView != null) {
				// The score is parsed and printed again as a float, so "8" shows as "8.0"; a null
				// or non-numeric score throws, and the raw string is shown instead.
				try {
					float value = Float
							.parseFloat(this.activity.mediaInfo.scores);
					this.scoreView.setText(String.valueOf(value));
				} catch (Exception ex) {
					this.scoreView.setText(this.activity.mediaInfo.scores);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View page = inflater.inflate(R.layout.media_detail_fragment_detail,
				null);

		this.coverView = (ImageView) page
				.findViewById(R.id.imageView_MediaItemDetail);
		this.descView = (TextView) page.findViewById(R.id.mediaDetailDesc);
		this.areaView = (TextView) page.findViewById(R.id.textView_areaInfo);
		this.yearView = (TextView) page.findViewById(R.id.textView_yearInfo);
		this.episodeLabel = (TextView)page.findViewById(R.id.textView_episode);
		this.episodeView = (TextView) page
				.findViewById(R.id.textView_episodeInfo);
		this.directorView = (TextView) page
				.findViewById(R.id.textView_directorInfo);
		this.actorsView = (TextView) page
				.findViewById(R.id.textView_actorsInfo);
		this.classesView = (TextView) page
				.findViewById(R.id.textView_classesInfo);
		this.scoreView = (TextView) page.findViewById(R.id.textView_scoreInfo);

		// Half the screen width, less 20dp, gives the cover width, and the height is 4/3 of that:
		// on a 1080-pixel screen where 20dp converts to 60 pixels, width is 540 - 60 = 480 and
		// height 480 * 4 / 3 = 640.
		int screenWidth = getResources().getDisplayMetrics().widthPixels / 2;
		int coverWidth = screenWidth - MediaViewUtils.dpToPx(getActivity(), 20.0F);
		int coverHeight = coverWidth * 4 / 3;
		// The cast requires the cover's parent in the layout to be a RelativeLayout, since its
		// layout params come from that parent.
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) this.coverView
				.getLayoutParams();
		layout.width = coverWidth;
		layout.height = coverHeight;
		this.coverView.setLayoutParams(layout);

		updateInfo();
		updateCover();

		return page;
	}
}
