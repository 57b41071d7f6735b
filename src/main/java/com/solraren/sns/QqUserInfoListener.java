/*
 * Copies the user-info reply into QqAuthManager and subscribes SNSManager with the SDK's open id.
 */
package com.solraren.sns;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class QqUserInfoListener implements IUiListener {
	
	final QqAuthManager owner;
	
	QqUserInfoListener(QqAuthManager mgr) {
		this.owner = mgr;
	}

	@Override
	public void onCancel() {
	}
	
	@Override
	public void onComplete(Object response) {
		// A missing key throws JSONException into the catch: fields set before it keep their new
		// values and subscribe is skipped.
		try {
			JSONObject json = (JSONObject)response;
			
			this.owner.nickname = json.getString("nickname");
			this.owner.avatarUrl = json.getString("figureurl_qq_2");
			this.owner.gender = json.getString("gender");
			this.owner.openId = this.owner.tencent.getOpenId();
			
			SNSManager.getInstance().subscribe(this.owner.openId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(UiError arg0) {
	}
}
