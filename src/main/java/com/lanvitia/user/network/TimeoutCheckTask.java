/*
 * Periodic timer check that flags a pull loop whose session.startTime is older than timeoutMillis.
 * On the first such check it notifies the sender through MessageHandler and cancels the session
 * timer, so it reports at most once per timer.
 */
package com.lanvitia.user.network;

import java.util.TimerTask;

import com.lanvitia.user.util.Logger;

/**
 * 拉消息定时任务
 */
class TimeoutCheckTask extends TimerTask {

    /** 所属拉消息任务 */
    final PullMessageTask owner;
    private final Long timeoutMillis;

    TimeoutCheckTask ( PullMessageTask owner, Long timeoutMillis) {
        this.owner = owner;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void run () {
        try{
            Long checkTime = Long.valueOf(System.currentTimeMillis());
            Logger.error("启动定时检测线程...startTime:" + owner.session.startTime + ",nowTime:" + checkTime + ",差值:" + (checkTime.longValue() - owner.session.startTime.longValue()));
            // The test is strictly greater: with the 300000 ms limit, a gap of 300001 ms reports
            // and a gap of 300000 does not.
            if (checkTime.longValue() - owner.session.startTime.longValue() > timeoutMillis) {
                Logger.error("定时器检测到拉消息，提示用户登录已经超时需要重新登录...");
                MessageHandler.getInstance().sendLoginOutOfDate(this.owner.session.sender);
                this.owner.session.timer.cancel();
            }
        } catch(Exception e){

        }
    }
}
