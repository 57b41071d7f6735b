package com.solraren.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.solraren.data.MediaStreamInfo;

/**
 * VideoView sized to a given display area, with the scale modes 0 auto (VideoView's own
 * fitting in its parent), 1 keep the video's aspect ratio inside the area, 5 stretch to the
 * whole area.
 */
public class MkVideoView extends VideoView {
	private int displayWidth = 0;
	private int displayHeight = 0;
	private int mode = 0;
	MediaStreamInfo urlList = null;

	public MkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
		requestLayout();
	}

	/** mode 0, 1 or 5; apply lays the view out again at once. */
	public void setStretchMode(boolean apply, int mode) {
		this.mode = mode;
		if (apply) {
			requestLayout();
		}
	}

	public void setMediaUrlList(MediaStreamInfo list) {
		urlList = list;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mode == 0 || displayWidth <= 0 || displayHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else if (mode == 5) {
			setMeasuredDimension(displayWidth, displayHeight);
		} else {
			// With two exact sizes VideoView shrinks one side to the video's aspect ratio.
			super.onMeasure(MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.EXACTLY));
		}
	}
}
