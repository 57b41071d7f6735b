/*
 * Dispatches messages for the media detail activity, updating that activity's fields and pages on
 * the thread the handler was created on. Chat and login codes refresh control-page state, what 1
 * routes fetched text to loadData, what 2 delivers the poster bitmap, and 259 and 260 hide panels
 * or show a system line. For the detail response, parsing runs before refreshMediaView and the
 * related and subtitle requests.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.solraren.media.MediaParser;
import com.solraren.sns.ChatMessage;

class DetailHandler extends Handler {
	final ActivityMediaDetailNew activity;

	DetailHandler(ActivityMediaDetailNew activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 161021953: 	
		case 161021954:
		case 161021955:
		{
			// Page references are null-checked because a message can arrive while that page does
			// not exist.
			if(this.activity.controlPage != null){
				this.activity.controlPage.updateSnsLoginTip();
			}
			this.activity.joinChatroom();
			break;		
		}
		case 161021960:
		{
			// Chat lines are dropped unless subtitles are on and the control page is showing;
			// system messages below use the same gate.
			if(!this.activity.subtitleEnabled || this.activity.controlPage == null
					|| !this.activity.controlPage.isShowing()){
				break;
			}
			ChatMessage message = (ChatMessage)msg.obj;
			this.activity.controlPage.setChatSubtitle(message.content);
			break;
		}

		case 161021972: {
			this.activity.lastRequestCode = msg.arg1;

			if (this.activity.controlPage != null) {
				this.activity.controlPage.updateWatchPersons();
			}
			break;
		}
		case 1:
			loadData(msg);
			break;
			
		case 2:
			switch(msg.arg1){
			case 36865:
				switch (msg.arg2){
				case 65537:
					// The previous poster is recycled before the new bitmap replaces it, and the
					// pages that show it are then refreshed.
					if (this.activity.posterBitmap != null){
						this.activity.posterBitmap.recycle();
						this.activity.posterBitmap = null;
					}
					this.activity.posterBitmap = (Bitmap)msg.obj;
					if(this.activity.relatedPage != null){
						this.activity.relatedPage.updateCover();
					}
					if(this.activity.controlPage != null){
						this.activity.controlPage.setChatRoomBackground(this.activity.posterBitmap);
					}
					break;
				}
				break;
			case 36866:
				int code = msg.arg2;
				break;
			}
			break;
			
		case 259://隐藏所有面板及菜单
			this.activity.hideAllPanels();
			break;
		case 260://显示系统消息
			if(!this.activity.subtitleEnabled || this.activity.controlPage == null
					|| !this.activity.controlPage.isShowing()){
				break;
			}
			String content = (String)msg.obj;
			this.activity.controlPage.setChatSubtitleWithTime(content, -15299807);
			break;
		default:
			break;
		}

	}

	private void loadData(Message msg) {
		switch (msg.arg1) {
		case 36865: {
			String response;
			switch (msg.arg2) {

			case 65536:
				// 获取详情
				response = (String) msg.obj;
				if (response != null) {
					parseDetail(response);
					this.activity.refreshMediaView();
					this.activity.requestRelatedInfo();
					this.activity.requestSubtitle();
				}
				// The loading indicator is dismissed even for a null response, though then nothing
				// is parsed or requested.
				this.activity.loadHelper.dismiss();
				break;

			case 65538:
				// 获取相关
				response = (String) msg.obj;
				if (response != null) {
					// Related items are parsed into the activity's mediaItems list before the
					// video page's adapter is refreshed.
					MediaParser.parseMediaList(response,
							activity.mediaItems);
					if(this.activity.videoPage != null){
						this.activity.videoPage.refreshAdapter();
					}
				}
				break;

			default:
				break;
			}
		}
			break;
		case 36866: 
			switch (msg.arg2) {
			case 65536:
				// Only a failure with arg2 65536, the value the detail response uses, reports an
				// error and closes the indicator; other failures are ignored.
				activity.showLoadFail();
				this.activity.loadHelper.dismiss();
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private void parseDetail(String response) {
		MediaParser.parseMedia(response, activity.mediaInfo);
	}
}
