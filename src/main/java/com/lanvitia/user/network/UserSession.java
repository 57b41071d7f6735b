/*
 * Runs a logged-in user's session. login posts the credentials, stores the access token and fills
 * the user record. startThreads then starts a send thread running SendLoop over the inherited
 * request queue and a notify thread running PullMessageTask. When SendLoop sees an invalid token
 * it calls reLogin, which starts a TokenRefreshTask thread; after repeated token failures it calls
 * forceLogout, which runs LogoutTask. Tokens and their device types are kept in AppConfig maps
 * keyed by tokenKey, or by user name when no key is set.
 */
package com.lanvitia.user.network;

import com.lanvitia.user.config.ApiEndpoints;
import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.protocol.ErrorCode;
import com.lanvitia.user.protocol.HttpMethod;
import com.lanvitia.user.protocol.LoginResult;
import com.lanvitia.user.util.LocalStorage;
import com.lanvitia.user.util.Logger;
import com.lanvitia.user.vo.UserVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession extends BaseClient implements Serializable {

	Thread sendThread = null;
	Thread notifyThread = null;
	Timer timer = null;
	private transient Thread reLoginThread = null;
	
	protected Long startTime = System.currentTimeMillis();
	
	private Runnable createSendRunnable() {
		return new SendLoop(this);
	}
	private Runnable createNotifyRunnable() {
		return new PullMessageTask(this);
	}
	
	/**
	 * Starts a TokenRefreshTask thread unless the queue is stopped or an earlier refresh thread is
	 * still alive. The method is synchronized, so concurrent callers start at most one thread.
	 */
	final void reLogin() {
		synchronized (this) {
			if(!isQueueStopped() && (reLoginThread == null || !reLoginThread.isAlive())) { //如果队列已停止，则直接返回不用再刷新了
				reLoginThread = new Thread(new TokenRefreshTask(this));
				reLoginThread.start();
			}
		}
	}
	
	/**
	 * Clears the user and channel-record collections returned by AppConfig.
	 */
	final void clearCaches() {
		AppConfig.getUsers().clear();
		AppConfig.getChannelRecords().clear();
	}

	/**
	 * Each failure is thrown as a RuntimeException whose message is the numeric LoginResult code,
	 * and callers tell the cases apart by that message.
	 */
	public void login(String userName, String password) throws JSONException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("grant_type", "password");
		params.put("username", userName);
		params.put("password", password);
		// A stored token is sent as old_access_token only when it was saved for the same device
		// type, compared by short code.
		if(tokenKey != null && AppConfig.getTokens().containsKey(tokenKey)) {
			Short deviceType = AppConfig.getTokenDeviceTypes().get(tokenKey);
			if(deviceType != null && deviceType.shortValue() == this.deviceType.getCode().shortValue()) {
				params.put("old_access_token", AppConfig.getTokens().get(tokenKey));
			}
		}
		// Runs only when there is no tokenKey, so at most one of the two lookups applies and the
		// user name serves as the map key.
		if(tokenKey == null && AppConfig.getTokens().containsKey(userName)) {
			Short deviceType = AppConfig.getTokenDeviceTypes().get(userName);
			if(deviceType != null && deviceType.shortValue() == this.deviceType.getCode().shortValue()) {
				params.put("old_access_token", AppConfig.getTokens().get(userName));
			}
		}
		params.put("device_name",this.deviceName);
		Logger.info("登录["+ApiEndpoints.getLoginUrl()+"]");
		JSONObject jo = null;
		Map<String, Object> responseMap  = this.postRequest(this, ApiEndpoints.getLoginUrl(), params, 30 * 1000);
		// A missing code is treated as an unparsable response.
		if(responseMap.get("code") == null) {
			throw new RuntimeException(String.valueOf(LoginResult.LOGIN_PARSEJSON_ERROR.getCode()));
		}
		ErrorCode code = (ErrorCode)responseMap.get("code");
		if (code.compareTo(ErrorCode.ERROR_TOKEN_INVALID) == 0) { //如果是用户名密码不对了
			throw new RuntimeException(String.valueOf(LoginResult.LOGIN_USER_ERROR.getCode()));
		} else if(code.compareTo(ErrorCode.NO_NETWORK) == 0){//没有网络的环境下登录
			throw new RuntimeException(String.valueOf(LoginResult.NO_NETWORK.getCode()));
		}
		//如果请求超时或网络不稳定就在这里中断
		else if(code.compareTo(ErrorCode.ERROR_TIMEOUT) == 0 || code.compareTo(ErrorCode.ERROR_GATEWAY_TIMEOUT) == 0 || code.compareTo(ErrorCode.ERROR_TIPMSG) == 0 
				||code.compareTo(ErrorCode.ERROR_SERVICE_BUSY) == 0 || code.compareTo(ErrorCode.ERROR_SERVICE_UNAVAILABLE) == 0 || code.compareTo(ErrorCode.ERROR_READCONTENT) == 0 
				||code.compareTo(ErrorCode.ERROR_UNKNOWN) == 0){
			// Timeouts, busy or unavailable service, tip-message, read and unknown errors all
			// surface as LOGIN_TIMEOUT.
			throw new RuntimeException(String.valueOf(LoginResult.LOGIN_TIMEOUT.getCode()));
		}else {
			try {
				jo = new JSONObject(responseMap.get("msg").toString());
			} catch (Exception e) {
				throw new RuntimeException(String.valueOf(LoginResult.LOGIN_PARSEJSON_ERROR.getCode()));
			}
		}
		// Any non-null error field is reported as an old-token failure, whatever its text.
		if (!jo.isNull("error")) {
			throw new RuntimeException(String.valueOf(LoginResult.LOGIN_ERROR_OLDTOKEN.getCode()));
		} else {
			if (jo.isNull("access_token")) {
				throw new RuntimeException(String.valueOf(LoginResult.LOGIN_PARSEJSON_ERROR.getCode()));
			}
			// The user object is replaced only after a token was received, so every earlier
			// failure leaves the previous user in place.
			this.user = new UserVO();
			this.user.setUserName(userName);
			this.user.setPassword(password);			
			String accessToken = jo.getString("access_token");
			if(tokenKey != null) {
				AppConfig.getTokens().put(tokenKey, accessToken);
				AppConfig.getTokenDeviceTypes().put(tokenKey, this.deviceType.getCode());
			} else {
				AppConfig.getTokens().put(userName, accessToken);
				AppConfig.getTokenDeviceTypes().put(userName, this.deviceType.getCode());
			}
			
			// Persists the whole token map, not just this entry.
			LocalStorage.saveToken(AppConfig.getTokens()); 
			
			// getInt and getString throw JSONException if these fields are absent, and by then the
			// token has already been stored.
			this.user.setUserId(jo.getInt("user_id"));
			this.user.setDeviceType(jo.getInt("device_type"));
			this.user.setDeviceId(jo.getString("device_id"));
			
			//获取用户昵称和头像
			Map<String, Object> userInfoMap = this.sendRequest(this, ApiEndpoints.getUserInfoUrl(), null, HttpMethod.GET, 30 * 1000);
			// Missing user info fails the login even though the token is already saved.
			if (userInfoMap == null || userInfoMap.get("msg") == null) {
				throw new RuntimeException(String.valueOf(LoginResult.LOGIN_GET_USER_ERROR.getCode()));
			}
			JSONObject userJo = new JSONObject(userInfoMap.get("msg").toString());
			// avatar_url is read only when nickname is present, and getString throws JSONException
			// if it is then missing.
			if (!userJo.isNull("nickname")) {
				this.user.setNickname(userJo.getString("nickname"));
				this.user.setAvatarUrl(userJo.getString("avatar_url"));
			}
		}
	}
	
	/**
	 * Each thread is created once. Later calls leave running threads as they are and do not
	 * restart a thread that has ended.
	 */
	public void startThreads() {
		try {
			if (this.sendThread == null) {
				this.sendThread = new Thread(this.createSendRunnable(),"sendMsgThread");
				this.sendThread.setUncaughtExceptionHandler(new SendThreadExceptionHandler(this));
				this.sendThread.start();
			}
			if (this.notifyThread == null) {
				this.notifyThread = new Thread(this.createNotifyRunnable(),"notifityThread");
				this.notifyThread.setUncaughtExceptionHandler(new NotifyThreadExceptionHandler(this));
				this.notifyThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logout runs on its own thread, so SendLoop can call this and then leave its loop.
	 */
	public void forceLogout() {
		new Thread(new LogoutTask(this)).start();
	}
}
