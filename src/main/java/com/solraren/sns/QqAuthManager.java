/*
 * Singleton around a Tencent SDK instance built from SNSManager's context. QqLoginListener passes
 * the login JSON to saveAuthToken and then calls initShareApi. The UserInfo request is answered by
 * QqUserInfoListener, which fills nickname, avatarUrl, gender and openId. Those four getters
 * return null until that callback has run.
 */
package com.solraren.sns;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class QqAuthManager {

	private static QqAuthManager instance = null;
	
	private Context context = null;
	
	Tencent tencent = null;
	
	private String appId = "YOUR_QQ_APP_ID";
	
	private UserInfo qqShare = null;
	
	String openId = null;
	
	private String appKey = "YOUR_QQ_APP_KEY";
	
	String nickname = null;
	
	String avatarUrl = null;
	
	String gender = null;
	
	private IUiListener loginListener = new QqLoginListener(this);
	
	private IUiListener userInfoListener = new QqUserInfoListener(this);	

	private QqAuthManager() {
		if (this.context == null) {
			this.context = SNSManager.getInstance().getContext();
		}
		
		if (this.tencent == null) {
			this.tencent = Tencent.createInstance(appId, SNSManager.getInstance().getContext());
		}
	}
	
	public static QqAuthManager getInstance() {
		if (instance == null) {
			instance = new QqAuthManager();
		}
		
		return instance;
	}
	
	/**
	 * Builds UserInfo from tencent.getQQToken(), so it must follow saveAuthToken.
	 */
	final void initShareApi() {
		this.qqShare = new UserInfo(this.context, this.tencent.getQQToken());
		this.qqShare.getUserInfo(userInfoListener);
	}
	
	/**
	 * All three keys must be present and non-empty. A missing key throws JSONException, which is
	 * swallowed, and an empty value means neither setter runs. The local openId shadows the field,
	 * which stays null here.
	 */
	public void saveAuthToken(JSONObject token) {
		try {
			String accessToken = token.getString("access_token");
			String expiresIn = token.getString("expires_in");
			String openId = token.getString("openid");
			
			if (TextUtils.isEmpty(accessToken) 
					|| TextUtils.isEmpty(expiresIn) 
					|| TextUtils.isEmpty(openId)) {
			} else {
				this.tencent.setAccessToken(accessToken, expiresIn);
				this.tencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	public String getOpenId() {
		return this.openId;
	}
	
	public String getAppKey() {
		return this.appKey;
	}
	
	public String getNickname() {
		return this.nickname;
	}
	
	public String getAvatarUrl() {
		return this.avatarUrl;
	}
	
	public String getGender() {
		return this.gender;
	}
}
