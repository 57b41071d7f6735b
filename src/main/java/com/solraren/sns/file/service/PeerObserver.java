/*
 * Receives PeerConnection events for one PeerSession: remote data channels go to the session's
 * channel listener, local ICE candidates are sent out on new threads, and a DISCONNECTED state
 * triggers cleanup. It records the latest ICE state and counts down two latches, one opened by
 * CONNECTED and one that needs both gathering COMPLETE and signaling STABLE.
 */
package com.solraren.sns.file.service;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

import com.lanvitia.user.util.Logger;

class PeerObserver implements PeerConnection.Observer {
	final PeerSession owner;
    private final CountDownLatch gatheringLatch;
    private final CountDownLatch connectedLatch;
    private final AtomicReference<PeerConnection.IceConnectionState> iceState;
    PeerObserver(PeerSession owner){
    	this.owner = owner;
        // Count 2: one countdown comes from gathering COMPLETE and one from signaling STABLE;
        // countdowns past zero have no effect.
        this.gatheringLatch = new CountDownLatch(2);
        this.connectedLatch = new CountDownLatch(1);
        this.iceState = new AtomicReference<PeerConnection.IceConnectionState>();
    }
	@Override
	public void onAddStream(MediaStream stream) {
		
	}

	@Override
	public void onDataChannel(DataChannel channel) {
		Logger.error("onDataChannel:" + channel.label());
		owner.notifyChannel(channel);
	}

	@Override
	public void onError() {
		// Logged only; nothing may be thrown on the WebRTC callback thread.
		Logger.error("PeerConnection error!");
	}

	@Override
	public void onIceCandidate(final IceCandidate candidate) {
		// A new thread per candidate keeps JSON building and signaling off the WebRTC callback
		// thread.
		new Thread(new IceCandidateTask(this, candidate)).start();
	}
	

	@Override
	public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
		 // Stored before branching so the latest state can be read from other threads.
		 this.iceState.set(newState);
		 try{
			 if(newState==PeerConnection.IceConnectionState.CONNECTED){
				 this.connectedLatch.countDown();
			 }else if(newState==PeerConnection.IceConnectionState.FAILED){
				 new RuntimeException("IceConnectionState is FAILED").printStackTrace();
			 }else if(newState==PeerConnection.IceConnectionState.DISCONNECTED){
				// A lost connection drops every channel holder and has the client dispose all
				// sessions; because that also empties the service's map, the next transfer to this
				// peer builds a new session.
				owner.channels.clear();
				SnsFileTransClient.getInstance().cancelAll();
				Logger.error("之前的打洞已经失效....清除缓存");
			}
			 Logger.error("onIceConnectionChange:newState-" + newState);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
		if(newState==PeerConnection.IceGatheringState.COMPLETE){
			this.gatheringLatch.countDown();
		}
		Logger.error("onIceGatheringChange:newState-" + newState);
	}

	@Override
	public void onRemoveStream(MediaStream stream) {
		
	}

	@Override
	public void onRenegotiationNeeded() {
		Logger.debug("onRenegotiationNeeded:");
	}

	@Override
	public void onSignalingChange(PeerConnection.SignalingState newState) {
		if(newState==PeerConnection.SignalingState.STABLE){
			this.gatheringLatch.countDown();
		}
		Logger.error("onSignalingChange:newState-" + newState);
	}
}
