package com.solraren.webrtc;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;

/**
 * The GL view of a video call that shows the remote and local video (VideoRendererFactory draws
 * into it). It asks for the size of the display, within what its parent allows.
 */
class LocalVideoView extends GLSurfaceView {
	private final Point displaySize;

	LocalVideoView(Context context, Point displaySize) {
		super(context);
		this.displaySize = displaySize;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(resolveSize(displaySize.x, widthSpec), resolveSize(displaySize.y, heightSpec));
	}
}
