/*
 * Long-polls the server for messages for one UserSession until its running flag turns true. Each
 * pass stamps session.startTime, which the TimeoutCheckTask started from run compares against a
 * five-minute limit. While the session's queue-stopped flag is set, which TokenRefreshTask does
 * during a refresh, the loop sleeps instead of pulling. Replies carrying an ErrorCode lead to a
 * back-off, a relogin, a gateway-timeout escalation or delivery through MessageHandler. The fields
 * attempt and maxWaitSeconds carry the gateway-timeout state between passes.
 */
package com.lanvitia.user.network;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import com.lanvitia.user.config.ApiEndpoints;
import com.lanvitia.user.protocol.ErrorCode;
import com.lanvitia.user.util.Logger;

/**
 * 封装拉消息的任务
 */
class PullMessageTask implements Runnable{

    /** 当前用户会话 */
    final UserSession session;

    /** 网关超时次数 */
    int attempt;

    /** 拉消息最大等待秒数 */
    int maxWaitSeconds;

    /**
     * Starts on the first gateway-timeout step with no max_wait_seconds parameter, the same state
     * a normal reply restores.
     */
    PullMessageTask(UserSession session) {
        this.session = session;
        this.attempt = 1;
        this.maxWaitSeconds = 0;
    }

    //启动定时检测
    public void scheduleTimeoutCheck() {
        // Five minutes becomes 300000 ms, used both as the check period and as the staleness
        // limit.
        Long timeoutInMinutes = TimeUnit.MINUTES.toMillis(5L);

        // Stored on the session so LogoutTask's cancel reaches this timer.
        this.session.timer = new Timer();

        // The first check runs after 20 ms, then every 300000 ms.
        this.session.timer.schedule(new TimeoutCheckTask(this, timeoutInMinutes), 20L, timeoutInMinutes.longValue());
    }

    /**
     * The loop ends only when running becomes true, which LogoutTask sets, or on a forceLogout or
     * null-user return. Interrupted sleeps are ignored. i counts token waits and exceptions
     * together and is reset after a good pull, so the limit of 20 covers failures since the last
     * normal reply. With 3 s waits, that is about one minute of waiting for a token.
     */
    @Override
    public void run() {
        scheduleTimeoutCheck();

        int i = 1;
        while (!session.running.get()) {
            try {
                // 重试次数超过20次时让用户退出
                if (i > 20) {
                    Logger.error("拉消息处理数据异常,20次，都没获取到，就让用户退出");
                    this.session.forceLogout();
                    return;
                }
                // 加入if 判断队列停止拉消息标记，该状态为true，拉消息线程不会拉取数据。并且休息三秒
                if (this.session.isQueueStopped()) {
                    if (i > 20) {
                        Logger.error("拉消息获取token重试20次，都没获取到，就让用户退出.");
                        this.session.forceLogout();
                        return;
                    }
                    try {
                        TimeUnit.MILLISECONDS.sleep(3000L);
                    } catch (InterruptedException ignored) {}
                    Logger.info("拉消息进程发现token失效--休眠三秒.");
                    // Stamping startTime during the wait keeps TimeoutCheckTask from treating a
                    // token refresh as a stalled pull.
                    this.session.startTime = Long.valueOf(System.currentTimeMillis());
                    i++;
                } else {
                    // Stamped before the request, so a single pull that blocks past the limit
                    // shows up in TimeoutCheckTask.
                    this.session.startTime = Long.valueOf(System.currentTimeMillis());

                    Map<String, Object> params = new HashMap<String, Object>();
                    // The user name is required for the request, so without a user the session is
                    // logged out instead of retried.
                    if (this.session.getUser() == null) {
                        this.session.forceLogout();
                        return;
                    }
                    params.put("user", this.session.getUser().getUserName());
                    if (this.session.appId != null) {
                        params.put("cursor", this.session.appId);
                    }

                    // Sent only after a gateway timeout has set it; zero leaves the parameter out.
                    if (this.maxWaitSeconds != 0) {
                        params.put("max_wait_seconds", Integer.valueOf(this.maxWaitSeconds));
                    }

                    Logger.info("登陆用户[" + this.session.getUser().getUserName() + "]拉消息.");

                    // Blocks up to 120000 ms; the map's code entry is read as an ErrorCode and msg
                    // holds the payload passed on to MessageHandler.
                    Map<String, Object> rsMap = this.session.openEventStream(this.session, ApiEndpoints.getPullMessageUrl(), params, 120000);
                    ErrorCode code;
                    if ((rsMap != null) && (rsMap.get("code") != null)) {
                        code = (ErrorCode) rsMap.get("code");
                        if (code.compareTo(ErrorCode.ERROR_TOKEN_INVALID) == 0) {
                            // If a refresh is already pausing the queue or logout has begun, the
                            // pass is dropped; the next pass either sleeps in the queue-stopped
                            // branch or ends the loop.
                            if ((this.session.isQueueStopped()) || (this.session.running.get())) {
                                continue;
                            }
                            this.session.reLogin();
                            this.session.disconnectRequest();
                        } else if (code.compareTo(ErrorCode.NO_NETWORK) == 0) {
                            MessageHandler.getInstance().sendNoNetwork(this.session.sender);
                            Logger.info("本地网络已经断开休眠5秒后...继续拉消息...");
                            try {
                                TimeUnit.MILLISECONDS.sleep(5000L);
                            } catch (InterruptedException ignored) {
                            }
                        } else if (code.compareTo(ErrorCode.ERROR_SERVICE_BUSY) == 0) {
                            Logger.info("访问服务器出现251，休眠5秒...继续拉消息...");
                            try {
                                TimeUnit.MILLISECONDS.sleep(5000L);
                            } catch (InterruptedException ignored) {
                            }
                        } else if (code.compareTo(ErrorCode.ERROR_SERVICE_UNAVAILABLE) == 0) {
                            Logger.info("访问服务器出现251，休眠5秒...继续拉消息...");
                            try {
                                TimeUnit.MILLISECONDS.sleep(5000L);
                            } catch (InterruptedException ignored) {
                            }
                        } else if (code.compareTo(ErrorCode.ERROR_GATEWAY_TIMEOUT) == 0) {
                            Logger.info("拉消息出现504错误...max_wait_seconds:" + this.maxWaitSeconds);
                            // Escalation by attempt: 1 sets a 60 s wait, 2 sets 30 s, and from 3
                            // on each timeout notifies the sender through sendGateAway while
                            // keeping 30. A normal reply resets this to attempt 1 with no wait
                            // parameter.
                            if (this.attempt == 1) {
                                this.maxWaitSeconds = 60;
                            } else if (this.attempt == 2) {
                                this.maxWaitSeconds = 30;
                            } else {
                                MessageHandler.getInstance().sendGateAway(this.session.sender);
                            }
                            this.attempt += 1;
                        } else if ((code.compareTo(ErrorCode.ERROR_TIMEOUT) == 0) || (code.compareTo(ErrorCode.ERROR_TIPMSG) == 0)) {
                            Logger.info("访问服务器返回错误类型[" + code + "]暂停2秒!");
                            try {
                                TimeUnit.MILLISECONDS.sleep(2000L);
                            } catch (InterruptedException ignored) {
                            }
                        } else {
                            // Any code not matched above counts as a normal reply and resets the
                            // gateway state and the failure counter i, even when msg is absent.
                            this.maxWaitSeconds = 0;
                            this.attempt = 1;
                            i = 1;
                            if (rsMap.get("msg") != null) {
                                MessageHandler.getInstance().handleMessages(this.session.sender, rsMap);
                            } else {
                                Logger.info("rsMap得不到msg,响应内容-继续拉消息....!");
                            }
                        }
                    } else {
                        // A reply without a code changes no counter, and the loop pulls again at
                        // once.
                        Logger.info("rsMap无法得到code状态码....!");
                    }
                }
            } catch (Exception ex) {
                // 退出流程本身出错时重新计数
                if (i > 20) {
                    i = 1;
                }
                // Example: an exception with i at 20 makes it 21, so the next pass forces logout.
                i++;
                Logger.info("客户端拉消息出错:" + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
}
