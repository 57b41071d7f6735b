/*
 * Handles clicks on the voice screen's cancel button: each click calls hangUp(true), which sends a
 * bye unless the call has already closed.
 */
package com.solraren.webrtc;

import android.view.View;

class VoiceHangupClickListener implements View.OnClickListener {
    final ActivitySNSVoiceTalking activity;

    VoiceHangupClickListener(ActivitySNSVoiceTalking activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.hangUp(true);
    }
}
