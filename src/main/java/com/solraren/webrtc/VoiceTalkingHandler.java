/*
 * Dispatches messages for the voice call to its callStarter. Signalling strings go to
 * handleSignal. An offline notice first removes the departed peer from the shared P2P info list in
 * AppConfig, then disconnects.
 */
package com.solraren.webrtc;

import android.os.Handler;
import android.os.Message;

import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.util.Logger;

import java.util.Map;

class VoiceTalkingHandler extends Handler{
	VoiceTalkingHandler(ActivitySNSVoiceTalking parent) {
		activity = parent;
	}

	@Override
	public void handleMessage( Message msg) {
		switch ( msg.what) {
		case 161153040: // signalling message received from the peer
			if (null != msg.obj) { 
				activity.callStarter.handleSignal( (String) msg.obj);
			} else {
				Logger.info("SNS_NOTIFY_P2P_RECEIVE_EXCHANGEMSG: msg.obj=null");
			}
			break;
			
		case 161153041: // peer went offline
			//获取客户端下线的id
			String targetId = (String)msg.obj; 
			//从在线List中删除下线客户端id
			for(int index=0;index<AppConfig.getP2pInfoList().size();index++){
				Map item = (Map) AppConfig.getP2pInfoList().get(index);
				// With a null targetId nothing is removed, but the call is still disconnected.
				if(null!=targetId && targetId.equals(item.get("udpp2p_id").toString())){
					AppConfig.getP2pInfoList().remove(index);
					index--;
				}
			}
			//结束通话请求处理代码
			activity.callStarter.disconnect();
			break;
		}
	}
	
	final ActivitySNSVoiceTalking activity;
}
