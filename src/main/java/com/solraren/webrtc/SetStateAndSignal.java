/*
 * Reports the CLOSED state to a CallSessionObserver and then counts down a latch.
 */
package com.solraren.webrtc;

import java.util.concurrent.CountDownLatch;

class SetStateAndSignal implements Runnable {
    SetStateAndSignal( CallSessionObserver target, 
    		CountDownLatch latch) {
    	this.target = target;
    	this.latch = latch;
    }
    
    public void run() {
    	target.onStateChanged( CallSession.State.CLOSED);
    	// Counting down last means a thread waiting on the latch resumes only after onStateChanged
    	// has returned.
    	latch.countDown();
    }
    
    private final CallSessionObserver target;
    private final CountDownLatch latch;
}
