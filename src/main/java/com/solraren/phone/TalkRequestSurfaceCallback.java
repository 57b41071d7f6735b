/*
 * Ties the camera preview to the surface's life cycle. On create it opens the camera, attaches
 * surfaceHolder, sets the JPEG picture format and display orientation, then starts the preview and
 * mediaController. On destroy it stops and releases the camera. Size changes are ignored.
 */
package com.solraren.phone;

import android.graphics.PixelFormat;
import android.hardware.Camera.Parameters;
import android.view.SurfaceHolder;

import java.io.IOException;

class TalkRequestSurfaceCallback implements SurfaceHolder.Callback {

	final ActivitySNSChatTalkRequest request;
	
	TalkRequestSurfaceCallback(ActivitySNSChatTalkRequest request)
	{
		this.request = request;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		request.openCamera();
		try {
			request.camera.setPreviewDisplay(request.surfaceHolder);

		} catch (IOException e) {
			// The failure is only printed, so the parameters, orientation and startPreview below
			// still run.
			e.printStackTrace();
		}
		Parameters parameters = request.camera.getParameters();
		parameters.setPictureFormat(PixelFormat.JPEG);

		request.camera.setParameters(parameters);
		ActivitySNSChatTalkRequest.setCameraDisplayOrientation(request,
				request.cameraId, request.camera);// 处理获取图片是图片方向错误，角度问题
		request.camera.startPreview();
		request.mediaController.start();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (request.camera != null) {
			request.camera.stopPreview();
			request.camera.release();
			// Nulling the field makes a repeated destroy skip the release.
			request.camera = null;
		}
	}
}
