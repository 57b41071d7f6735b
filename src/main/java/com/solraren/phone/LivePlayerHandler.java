/*
 * Runs the live player's UI work on the handler's thread, chosen by msg.what: reload the video
 * from serviceHelper's current URL, report a failed URL lookup, hide the control bar and resource
 * popup, show chat text as subtitles, or store the chatroom head count from arg1 and refresh the
 * title.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.sns.ChatMessage;

class LivePlayerHandler extends Handler {

	final ActivityMediaLivePlayer player; // 宿主界面（直播播放器）

	LivePlayerHandler(ActivityMediaLivePlayer player) {
		super();
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 256:
			// 重新设置播放地址
			player.videoView.stopPlayback();
			player.videoView.setVideoPath(player.serviceHelper.getCurrentUrl());
			break;
		case 257: {
			// 获取播放地址失败
			player.hideVideoWait();
			player.showToast("获取播放地址失败");

			break;
		}
		case 258: {
			// 隐藏控制栏
			player.hideControlBar();
			player.dismissResourcePopup();
			break;
		}
		
		case 259: {
			// 聊天字幕
			if (player.subtitleOn && player.chatSubtitleView != null) {
				String text = (String) msg.obj;
				player.chatSubtitleView.showColoredText(text, 0xff168b21);
			}
			break;
		}
		case 161021960: {
			// 聊天室消息
			if (player.subtitleOn && player.chatSubtitleView != null) {
				ChatMessage chatMsg = (ChatMessage) msg.obj;
				player.chatSubtitleView.showText(chatMsg.content);
			}
			break;
		}
		case 161021972: {
			// 聊天室人数
			player.chatroomPersonCount = msg.arg1;
			player.updateChatroomTitle();
			break;
		}
		default:
			break;
		}
	}
}
