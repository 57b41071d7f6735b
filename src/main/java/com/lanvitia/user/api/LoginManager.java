/*
 * Holds the login settings and the current session in a lazily created singleton. setPlatform and
 * setDeviceType change the values that LoginTask copies into a new UserSession once login starts
 * it on a background thread. That task then calls registerListeners to attach a
 * NotificationListener and a ResponseDispatcher to the session. Events are forwarded to the
 * EventDispatcher singleton. logout either forces the live session out or, when there is no
 * session yet, dispatches a logout notification built locally.
 */
package com.lanvitia.user.api;

import com.lanvitia.user.dispatch.EventDispatcher;
import com.lanvitia.user.network.UserSession;
import com.lanvitia.user.notification.Notification2;
import com.lanvitia.user.protocol.DeviceType;
import com.lanvitia.user.protocol.PushMessageType;
import com.lanvitia.user.vo.ScheduleRecord;

/**
 * Login
 * 1.登入设备名-默认"android"
 * 2.登入设备类型-默认 ANDROID_DEVICE
 */
public class LoginManager {

    private static LoginManager instance = null;

    /**
     * These defaults are copied into each new session by LoginTask, so set them before calling
     * login.
     */
    String platform = "android";
    DeviceType deviceType = DeviceType.ANDROID_DEVICE;
    String token = null;

    /**
     * LoginTask replaces this on every login. It is null until the first login task has run.
     */
    UserSession channel = null;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    void registerListeners(final UserSession channel) {
        channel.getSender().setCallback(new NotificationListener(this, channel));
        channel.getReceiver().setListener(new ResponseDispatcher(this));
    }


    void postEvent(Notification2 e) {
        // The notification goes in the first dispatch slot. dispatchResult uses the second
        // slot together with a payload.
        EventDispatcher.getInstance().dispatch(e, null, null);
    }

    static void dispatchResult(LoginManager owner, Notification2 e, Object payload) {
        EventDispatcher.getInstance().dispatch(null, e, payload);
    }

    //设备类型
    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Returns at once. The outcome arrives later through the EventDispatcher as a LOGIN_SUCCESS or
     * LOGIN_FAILED notification.
     */
    public void login(String username, String password) {
        //开启登入任务
        new Thread(new LoginTask(this, username, password)).start();
    }

    public UserSession getChannel() {
        return channel;
    }

    public void disconnect() {
        channel.startThreads();
    }

    public void logout() {
        // With a session, forceLogout does the work. Without one, a notification is built here so
        // that listeners still see a logout.
        if (channel != null) {
            channel.forceLogout();
        } else {
            //客户端主动推送“退出推送消息”给自己！
            Notification2 event = new Notification2();
            // The status code is looked up from the string form of the LOGOUT constant, and the
            // same string becomes the content below.
            event.setStatus(PushMessageType.getCodeByDescription(PushMessageType.LOGOUT.toString()));

            ScheduleRecord as = new ScheduleRecord();
            as.setContent(PushMessageType.LOGOUT.toString());

            event.setContent(as);

            EventDispatcher.getInstance().dispatch(event, null, null);
        }
    }


}
