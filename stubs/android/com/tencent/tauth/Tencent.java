package com.tencent.tauth;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the Tencent QQ Open SDK's entry class (a third-party sign-in service, not served
 * here). It only holds the token and openId it is given; no sign-in takes place.
 */
public class Tencent {
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		token.openId = openId;
	}

	public String getOpenId() {
		return token.openId;
	}
}
