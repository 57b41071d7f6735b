package com.solraren.phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;
import com.lanvitia.user.protocol.ChatType;

/**
 * The caller's screen of a voice or video call: invites the friend, rings back (a video call
 * shows the camera preview meanwhile) and waits. When the friend accepts, TalkRequestHandler opens
 * the talking screen; a refusal or the cancel button closes this screen.
 * <p>
 * Started by the chat screen with these extras:
 * <ul>
 * <li>"friendid" (int): the friend to call, Friend.userId;</li>
 * <li>"video" (boolean): true for a video call, false (the default) for a voice call.</li>
 * </ul>
 */
public class ActivitySNSChatTalkRequest extends Activity implements SnsCallback {

	/** The udpp2p id of the invitation, once the server has answered it. */
	String callId;
	boolean videoCall;
	Friend friend;
	Camera camera;
	int cameraId;
	SurfaceHolder surfaceHolder;
	/** The ring-back tone, looping while the friend is invited. */
	MediaPlayer mediaController;
	private Handler messageHandler = new TalkRequestHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_talk_request);
		// An unknown friend closes the screen before anything is sent.
		friend = SNSManager.getInstance().getUserById(getIntent().getIntExtra("friendid", -1));
		if (friend == null) {
			finish();
			return;
		}
		videoCall = getIntent().getBooleanExtra("video", false);
		((TextView) findViewById(R.id.chatFriendName)).setText(friend.getName());
		Bitmap bitmap = SNSManager.getInstance().getUserAvatar(friend, friend.online);
		if (bitmap != null) {
			((ImageView) findViewById(R.id.chatFriendIcon)).setImageBitmap(bitmap);
		}
		((TextView) findViewById(R.id.chatInfo)).setText(videoCall ? R.string.chat_video_requesting
				: R.string.chat_voice_requesting);
		findViewById(R.id.cancel).setOnClickListener(new TalkRequestCancelListener(this));
		// null when the sound can't be played; the wait is then silent.
		mediaController = MediaPlayer.create(this, R.raw.phonering);
		if (mediaController != null) {
			mediaController.setLooping(true);
		}
		SurfaceView preview = (SurfaceView) findViewById(R.id.talkRequestPreview);
		if (videoCall) {
			// TalkRequestSurfaceCallback opens the camera and starts the tone once the surface exists.
			surfaceHolder = preview.getHolder();
			surfaceHolder.addCallback(new TalkRequestSurfaceCallback(this));
		} else {
			preview.setVisibility(View.GONE);
			if (mediaController != null) {
				mediaController.start();
			}
		}
		SNSManager.getInstance().addListener(this);
		SNSManager.getInstance().sendRequest(videoCall ? ChatType.VIDEO : ChatType.SOUND, friend.userId);
	}

	@Override
	protected void onDestroy() {
		SNSManager.getInstance().removeListener(this);
		messageHandler.removeCallbacksAndMessages(null);
		releaseCamera();
		if (mediaController != null) {
			mediaController.release();
			mediaController = null;
		}
		super.onDestroy();
	}

	/** The invitation's answer, the friend's acceptance and refusal go to TalkRequestHandler. */
	@Override
	public void dispatch(int id, int arg1, int arg2, Object obj) {
		if (id == 161153025 || id == 161153032 || id == 161153033) {
			Message msg = messageHandler.obtainMessage(id, arg1, arg2, obj);
			messageHandler.sendMessage(msg);
		}
	}

	/** Opens the front camera, or the first one when there is none facing front. */
	void openCamera() {
		cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}
		camera = Camera.open(cameraId);
	}

	void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Turns the preview to match the display's rotation; a front camera's preview is mirrored. */
	static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}
}
