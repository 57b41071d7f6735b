/*
 * Accept button handler for an incoming-call window. It answers the caller's device with the
 * call's udpId, shows a short toast and hides the owner window. It then starts either the video or
 * the voice talking activity as the answering side. The owner supplies the Context used for the
 * toast and both activity starts.
 */
package com.solraren.phone;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;
import com.solraren.webrtc.ActivitySNSVideoTalking;
import com.solraren.webrtc.ActivitySNSVoiceTalking;

class AcceptCallListener implements View.OnClickListener {
	final ReplyingCallWindow owner;

	/** true for a video call: it is the window's isVideo, despite its name. */
	private final boolean voiceOnly;

	private final String udpId;

	private final Friend friend;

	AcceptCallListener(ReplyingCallWindow owner, Friend friend, String udpId,
			boolean voiceOnly) {
		this.owner = owner;
		this.friend = friend;
		this.udpId = udpId;
		this.voiceOnly = voiceOnly;
	}

	/**
	 * The acceptance reply is sent before any UI work, so the caller hears back even if starting
	 * the activity fails afterwards.
	 */
	public void onClick(View v) {
		// 回复发起方（对方），已经接收呼叫
		SNSManager.getInstance().sendToDevice(friend.userId, udpId);

		Toast.makeText(this.owner.context, "接收", Toast.LENGTH_SHORT).show();
		this.owner.hide();

		// When the flag is true the video activity is started with voiceonly false and the
		// friend's name; otherwise the voice activity gets voiceonly true and no name extra.
		if (voiceOnly) {
			// 启动视频通话
			Intent i = new Intent();
			i.setClass(this.owner.context, ActivitySNSVideoTalking.class);
			// initiator false marks this side as the answering peer, and udpp2p_id repeats the id
			// just sent in the reply.
			i.putExtra("initiator", false);
			i.putExtra("udpp2p_id", udpId);
			i.putExtra("friendid", friend.userId); // 要联系的联系人id(on MyWa)
			i.putExtra("voiceonly", false); // true:只有语音，false(默认）有视频
			i.putExtra("friendName", friend.getName());
			this.owner.context.startActivity(i);
		} else {
			// 启动音频语音通话
			Intent i = new Intent();
			i.setClass(this.owner.context, ActivitySNSVoiceTalking.class);
			i.putExtra("initiator", false);
			i.putExtra("udpp2p_id", udpId);
			i.putExtra("friendid", friend.userId); // 要联系的联系人id(on MyWa)
			i.putExtra("voiceonly", true); // true:只有语音，false(默认）有视频
			this.owner.context.startActivity(i);
		}

	}

}
