package com.tencent.connect.auth;

/** Stand-in for the Tencent QQ Open SDK's token: app id, access token and openId. */
public class QQToken {
	final String appId;
	public String accessToken;
	public String openId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
