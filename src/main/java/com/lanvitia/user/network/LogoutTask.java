/*
 * Runs the logout sequence for one UserSession as a Runnable. It first raises the session's
 * running flag, which the pull and token-refresh loops treat as their stop signal. It then drops
 * connections, interrupts threads, cancels the timeout timer, tells the server, removes the stored
 * tokens and clears caches. Whatever fails along the way, the finally block still publishes a
 * LOGOUT notification through EventDispatcher.
 */
package com.lanvitia.user.network;

import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.config.ApiEndpoints;
import com.lanvitia.user.dispatch.EventDispatcher;
import com.lanvitia.user.notification.Notification2;
import com.lanvitia.user.protocol.HttpMethod;
import com.lanvitia.user.protocol.PushMessageType;
import com.lanvitia.user.util.LocalStorage;
import com.lanvitia.user.vo.ScheduleRecord;

/**
 *
 * 登出操作。
 */
class LogoutTask implements Runnable {

    /** 所属用户 */
    final UserSession session;

    LogoutTask(UserSession session){
        this.session = session;
    }

    @Override
    public void run () {
        try {
            // 停止服务
            session.setRunning(true);
            session.disconnectRequest();
            session.disconnectEventStream();
            if (session.sendThread != null) {
                session.sendThread.interrupt();
                session.notifyThread.interrupt();
            }
            if (this.session.timer != null) {
                session.timer.cancel();
            }
            try {
                // The logout POST uses a 10000 ms timeout and has its own catch, so a failed
                // request still lets the token cleanup below run.
                session.sendRequest(session, ApiEndpoints.getLogoutUrl(), null, HttpMethod.POST, Integer.valueOf(10000));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A token may be stored under the user name or under tokenKey, so both entries are
            // removed before the map is persisted.
            if (session.user != null) {
                AppConfig.getTokens().remove(session.user.getUserName());
            }
            if (session.tokenKey != null) {
                AppConfig.getTokens().remove(this.session.tokenKey);
            }
            LocalStorage.saveToken(AppConfig.getTokens());
            // 清理资源
            session.clearCaches();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 下发退出的通知。
            Notification2 notification = new Notification2();
            // The status is the short code that PushMessageType gives for LOGOUT's string form.
            notification.setStatus(PushMessageType.getCodeByDescription(PushMessageType.LOGOUT.toString()).shortValue());

            ScheduleRecord scheduleRecord = new ScheduleRecord();
            scheduleRecord.setContent(PushMessageType.LOGOUT.toString());
            notification.setContent(scheduleRecord);

            EventDispatcher.getInstance().dispatch(notification, null, null);
        }
    }
}
