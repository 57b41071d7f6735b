/*
 * On each click, flips the video activity's started flag and swaps the camera button image to
 * match the new state.
 */
package com.solraren.webrtc;

import android.view.View;

import com.solraren.phone.R;

//切换摄像头：
//变量activity.started：摄像头状态：true：打开；false：关闭。
class CameraToggleListener implements View.OnClickListener {
	CameraToggleListener(ActivitySNSVideoTalking parent) {
		activity = parent;
	}

	@Override
	public void onClick(View view) {

		// The if/else simply negates started; nothing else about the camera is touched in this
		// listener.
		if ( activity.started) {
			//本地摄像头状态改变为false:
			activity.started = false;
		}else{
			activity.started = true;
		}
		// true shows the change-camera icon and false shows the camera-off icon.
		activity.changeCameraButton.setImageResource(activity.started? R.drawable.sns_video_change_camera:R.drawable.sns_video_btn_icon_cameraoff_press);
	}
	
	final ActivitySNSVideoTalking activity;
}
