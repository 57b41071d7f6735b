/*
 * Runs a delayed check for the voice screen: unless the call has already closed, it asks the peer
 * connection for stats, and if the request is refused it reports the failure and ends the call.
 */
package com.solraren.webrtc;

import com.solraren.phone.CustomToast;
import com.solraren.phone.R;
import com.lanvitia.user.util.Logger;

import org.webrtc.PeerConnection;

class StatsCheckRunnable implements Runnable {
    private final PeerConnection connection;
    final ActivitySNSVoiceTalking activity;

    StatsCheckRunnable(ActivitySNSVoiceTalking activity, PeerConnection connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void run() {
        synchronized (activity.closedLock[0]) {
            if (activity.closedLock[0]) {
                return;
            }
            // If getStats returns false, hangUp is called while this thread still holds the
            // monitor; Java locks are reentrant, so it can take the same lock again.
            if (!connection.getStats(
                    new StatsReportCallback(this), null)) {
                Logger.error(ActivitySNSVoiceTalking.LOG_TAG, "获取状态出错:" + "onIceServers");
                CustomToast.makeText(activity, activity.getResources().getString(R.string.p2p_voice_connection_failed));
                activity.hangUp(true);
            }
        }
    }
}
