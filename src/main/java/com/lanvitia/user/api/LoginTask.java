/*
 * Runs one login on a background thread. It builds a fresh UserSession from the manager's
 * platform, device type and token, stores it on the manager, and logs in. It then registers
 * listeners and dispatches a LOGIN_SUCCESS notification. Any exception along the way becomes a
 * LOGIN_FAILED notification whose content is the exception message.
 */
package com.lanvitia.user.api;

import com.lanvitia.user.dispatch.EventDispatcher;
import com.lanvitia.user.network.UserSession;
import com.lanvitia.user.notification.Notification2;
import com.lanvitia.user.protocol.LoginResult;
import com.lanvitia.user.protocol.PushMessageType;
import com.lanvitia.user.util.LocalStorage;
import com.lanvitia.user.vo.ScheduleRecord;

/**
 * 登入任务
 */
class LoginTask implements Runnable {

    final private String username;
    final private String password;

    final LoginManager manager;

    LoginTask(LoginManager manager, String username, String password) {
        this.manager = manager;
        this.username = username;
        this.password = password;
    }

    public void run() {
        // 推送消息
        Notification2 tk = new Notification2();
        try {

            // 创建会话
            manager.channel = new UserSession();
            manager.channel.setTokenKey(manager.token);
            manager.channel.setDeviceName(manager.platform);
            manager.channel.setDeviceType(manager.deviceType);
            // 60 * 1000 = 60000. The API classes read this value back through getTimeout on every
            // request.
            manager.channel.setTimeout(60 * 1000);

            LocalStorage.loadToken();
            // 登入失败时抛异常
            manager.channel.login(username, password);

            //登录成功后，推送登录成功消息给客户端
            tk.setStatus(PushMessageType.LOGIN_SUCCESS.getCode());
            ScheduleRecord as = new ScheduleRecord();
            as.setContent(String.valueOf(LoginResult.LOGIN_SUCCESS.getCode()));
            tk.setContent(as);

            //设置响应监听事件
            manager.channel.setRunning(false);
            // Listeners are attached only on success. The failure path leaves the stored session
            // without them.
            manager.registerListeners(manager.channel);

            //推送消息-登录成功!
            EventDispatcher.getInstance().dispatch(tk, null, null);
        } catch (Exception e) {
            //推送消息-登录失败!
            tk.setStatus(PushMessageType.LOGIN_FAILED.getCode());
            ScheduleRecord as = new ScheduleRecord();
            // This may be null for an exception created without a message.
            as.setContent(e.getMessage());
            tk.setContent(as);

            EventDispatcher.getInstance().dispatch(tk, null, null);
        }
    }
}
