package com.solraren.webrtc;

/**
 * Told when the state of a CallSession changes.
 */
interface CallSessionObserver {
	void onStateChanged(CallSession.State state);
}
