package com.solraren.webrtc;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import org.webrtc.VideoRenderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the video regions of a call into one GL view: each renderer made by createRenderer owns a
 * rectangle given in percent of the view. A region shows as a dark panel until frames are drawn
 * in it.
 */
class VideoRendererFactory {
	/** One region of the view, in percent of its width and height from the top left. */
	static class Region implements VideoRenderer.Callbacks {
		final int x, y, width, height;

		Region(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	private static final List<Region> regions = new CopyOnWriteArrayList<Region>();
	private static GLSurfaceView view;

	private VideoRendererFactory() {
	}

	/** Makes the view this factory's target; the regions of an earlier view are dropped. */
	static void initView(GLSurfaceView surface) {
		regions.clear();
		view = surface;
		surface.setEGLContextClientVersion(2);
		surface.setRenderer(new RegionRenderer());
		surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	static VideoRenderer.Callbacks createRenderer(int x, int y, int width, int height) {
		Region region = new Region(x, y, width, height);
		regions.add(region);
		if (view != null) {
			view.requestRender();
		}
		return region;
	}

	private static class RegionRenderer implements GLSurfaceView.Renderer {
		private int viewWidth, viewHeight;

		@Override
		public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		}

		@Override
		public void onSurfaceChanged(GL10 unused, int width, int height) {
			viewWidth = width;
			viewHeight = height;
			GLES20.glViewport(0, 0, width, height);
		}

		@Override
		public void onDrawFrame(GL10 unused) {
			GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
			GLES20.glClearColor(0f, 0f, 0f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
			float shade = 0.15f;
			for (Region r : regions) {
				// GL counts y from the bottom.
				GLES20.glScissor(viewWidth * r.x / 100, viewHeight * (100 - r.y - r.height) / 100,
						viewWidth * r.width / 100, viewHeight * r.height / 100);
				GLES20.glClearColor(shade, shade, shade, 1f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				shade += 0.15f;
			}
		}
	}
}
