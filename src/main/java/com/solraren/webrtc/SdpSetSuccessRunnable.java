package com.solraren.webrtc;

// The caller sends its offer once set and drains queued candidates after the answer;
// the callee creates an answer first, then sends it and drains queued candidates.
class SdpSetSuccessRunnable implements Runnable {
	SdpSetSuccessRunnable( LocalSdpObserver owner) {
		this.owner = owner;
	}
	
	public void run() {
		if ( owner.activity.session.isInitiator() ) {
			// For the initiator, a remote description means the answer is set, so queued
			// candidates can be added now.
			if ( owner.activity.peerConnection.getRemoteDescription() != null ) {
				owner.drainIceCandidates();
			} else {
				owner.sendLocalDescription();
			}
		} else if ( owner.activity.peerConnection.getLocalDescription() == null ) {
            owner.activity.peerConnection.createAnswer( owner, owner.activity.sdpConstraints) ;
        }	
        else {
           // The answer is sent before the queued candidates are added.
           owner.sendLocalDescription();
           owner.drainIceCandidates();
        }
	}
	
	final LocalSdpObserver owner;
}
