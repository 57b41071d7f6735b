/*
 * Obtains a fresh access token with a password grant, retrying until it succeeds or the session's
 * running flag turns true. While it runs, the session's queue-stopped flag is held true so
 * PullMessageTask sleeps instead of pulling, and startTime is restamped on each pass so
 * TimeoutCheckTask stays quiet. On success the token is stored in AppConfig and persisted, and the
 * flag is cleared so pulling resumes.
 */
package com.lanvitia.user.network;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.config.ApiEndpoints;
import com.lanvitia.user.protocol.ErrorCode;
import com.lanvitia.user.util.LocalStorage;
import com.lanvitia.user.util.Logger;

/**
 * 封装刷新token这个操作。
 */
class TokenRefreshTask implements Runnable {

    /** 当前会话 */
    final UserSession session;

    TokenRefreshTask (UserSession session){
        this.session = session;
    }

    @Override
    public void run () {
        // A failed attempt, whether from a bad code, a missing msg, a missing access_token or an
        // exception, loops straight into the next request with no pause; meanwhile the pull loop
        // forces logout after about 20 of its 3 s waits.
        while (!this.session.running.get()) {
            try {
                // 记录开始时间
                this.session.startTime = System.currentTimeMillis();
                // 设置队列暂停
                this.session.setQueueStopped(true);
                Logger.error("token is invalided");
                //直接重试获取token
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("grant_type", "password");
                param.put("username", this.session.user.getUserName());
                param.put("password", this.session.user.getPassword());
                param.put("device_name", this.session.deviceName);

                // The token request uses a 60000 ms timeout.
                Map rsMap = this.session.postRequest((BaseClient) this.session, ApiEndpoints.getTokenUrl(), param, 60000);
                JSONObject jsonObject;
                String accessToken;
                if (rsMap != null && rsMap.get("code") != null && ((ErrorCode)rsMap.get("code")).compareTo(ErrorCode.NO_ERROR) == 0) {
                    if (rsMap.get("msg") != null) {
                        jsonObject = new JSONObject(rsMap.get("msg").toString());
                        if (!jsonObject.isNull("access_token")) {
                            accessToken = jsonObject.getString("access_token");

                            // The key matches the one LogoutTask removes: tokenKey when present,
                            // otherwise the user name. The device type code is recorded under the
                            // same key.
                            if (this.session.tokenKey != null) {
                                AppConfig.getTokens().put(this.session.tokenKey, accessToken);
                                AppConfig.getTokenDeviceTypes().put(this.session.tokenKey, this.session.deviceType.getCode());
                            } else {
                                AppConfig.getTokens().put(this.session.user.getUserName(), accessToken);
                                AppConfig.getTokenDeviceTypes().put(this.session.user.getUserName(), this.session.deviceType.getCode());
                            }
                            LocalStorage.saveToken(AppConfig.getTokens());
                            Logger.info("new token sucess!");
                            this.session.setQueueStopped(false);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
