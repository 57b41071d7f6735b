/*
 * Follows an outgoing call request through its replies. The first reply either ends the request
 * with a toast or stores the call id from obj. Acceptance starts the voice or video talking
 * activity as initiator, passing the call id and friend id. Refusal sends a packet for the call
 * id, shows a toast and finishes.
 */
package com.solraren.phone;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solraren.sns.SNSManager;
import com.solraren.webrtc.ActivitySNSVideoTalking;
import com.solraren.webrtc.ActivitySNSVoiceTalking;
import com.lanvitia.user.protocol.ErrorCode;

class TalkRequestHandler extends Handler {

	final ActivitySNSChatTalkRequest request;
	
	TalkRequestHandler(ActivitySNSChatTalkRequest request)
	{
		this.request = request;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// An arg2 other than -1 (no udpp2p id came back) or a non-NO_ERROR status ends the
		// request. The toast uses obj when present, else the code's description.
		case 161153025: {
			if (msg.arg2 != -1
					|| ErrorCode.NO_ERROR.getCodeValue().shortValue() != msg.arg1) {
				String errorHint = ErrorCode
						.getDescriptionByCode((short) msg.arg1);
				// obj overrides the code's description only on this error path. On success the
				// same obj is read as the call id.
				if (msg.obj != null) {
					errorHint = (String) msg.obj;
				}
				CustomToast.makeText(request,
						errorHint);
				request.finish();
			} else {
				this.request.callId = (String) msg.obj;
			}
		}
			break;
		case 161153032: {
			if (request.videoCall == false) {
				Intent intent = new Intent();
				intent.setClass(request,
						ActivitySNSVoiceTalking.class);
				intent.putExtra("initiator", true);
				intent.putExtra("udpp2p_id", request.callId);
				intent.putExtra("friendid", request.friend.userId);
				request.startActivity(intent);
			} else {
				// Called before the video activity starts, because this activity's preview holds a
				// camera opened in TalkRequestSurfaceCallback.
				request.releaseCamera();
				Intent intent = new Intent();
				intent.setClass(request,
						ActivitySNSVideoTalking.class);
				intent.putExtra("initiator", true);
				intent.putExtra("udpp2p_id", request.callId);
				// This branch runs only when videoCall is true, so voiceonly is always false here.
				intent.putExtra("voiceonly", !request.videoCall);
				intent.putExtra("friendName", request.friend
						.getName());
				intent.putExtra("friendid", request.friend.userId);
				request.startActivity(intent);
			}
			// Runs after either launch, so the request screen is removed from the back stack.
			request.finish();
		}
			break;
		case 161153033: {
			SNSManager.getInstance()
					.sendPacket(request.callId, null);
			CustomToast.makeText(request, "对方拒绝了你");
			request.finish();
		}
			break;
		default: {
			break;
		}
		}
	}
}
