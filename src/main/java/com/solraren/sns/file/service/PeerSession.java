/*
 * Wraps one WebRTC peer connection to a named device and carries its signaling. The constructor
 * builds the factory and connection with TURN and STUN servers; the initiator then calls
 * createOffer, while remote SDP and ICE text arrive through handleRemoteSignal and
 * handleRemoteCandidate and are parsed by SdpHandler. Outgoing SDP and ICE are wrapped in a device
 * notify command and sent through SNSManager. The session keeps a list of channel holders whose
 * header-received flag marks them busy: acquireChannel claims a free one and onChannelOpened frees
 * it again.
 */
package com.solraren.sns.file.service;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsDevice;
import com.lanvitia.user.util.Logger;

public class PeerSession {
	private PeerConnectionFactory factory;
	PeerConnection peerConnection;
	private final  PeerObserver observer = new PeerObserver(this);
	final SdpObserverImpl sdpObserver = new SdpObserverImpl(this);
	/**
	 * Remote candidates that arrive before the remote description are queued here; flushCandidates
	 * applies them and sets this to null, after which candidates go straight to the connection.
	 */
	LinkedList<IceCandidate> pendingCandidates;
	/**
	 * Holds whether dispose has already run.
	 */
	private final Boolean[] disposedFlag;
	private SdpHandler sdpHandler = null;
	/**
	 * Read by SNSFileTransService.startTransfer to choose between attaching a ReceiveFinishTask
	 * and starting the send at once.
	 */
	public boolean ready = true;
	/**
	 * Holders for this session's data channels; a holder whose header-received flag is false is
	 * free for a new transfer.
	 */
	public volatile List<FileChannelObserver> channels;
	public boolean initiator;
	/**
	 * Used for both createOffer and createAnswer; it turns off audio and video reception.
	 */
	MediaConstraints offerConstraints;
	private ChannelListener channelListener;
	private String deviceId;
	public PeerSession(boolean initiator, String src, String peer){
		pendingCandidates = new LinkedList<IceCandidate>();
		disposedFlag = new Boolean[]{false};
		channels = new ArrayList<FileChannelObserver>();
		channelListener = null;
		this.initiator=initiator;
		this.deviceId = peer;
		this.sdpHandler = new SdpHandler(this);
		offerConstraints = new MediaConstraints();
		offerConstraints.mandatory.add(
		        new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
		offerConstraints.mandatory.add(
		        new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
		LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
		// Both servers use the host from the sns.ice.server system property, falling back to a
		// default when it is unset.
		iceServers.add(new PeerConnection.IceServer("turn:" + System.getProperty("sns.ice.server", "relay.example:3478")));
		iceServers.add(new PeerConnection.IceServer("stun:" + System.getProperty("sns.ice.server", "relay.example:3478")));
		MediaConstraints pcConstraints = new MediaConstraints();
		pcConstraints.mandatory.add(
        		new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
		this.createConnection(iceServers, pcConstraints);
	}
	
	
	/**
	 * Wraps the SDP JSON as prm inside dt, with cmd sdp, t device and act notify; a JSON error is
	 * printed and the message dropped.
	 */
	void sendSdp(JSONObject message) {
		try {
			JSONObject data = new JSONObject();
			data.put("t", "device");
			data.put("act","notify");
			JSONObject header = new JSONObject();
			header.put("cmd", "sdp");
			header.put("prm", message);
			data.put("dt", header);
			sendSignal(data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same envelope as sendSdp, but with cmd ice.
	 */
	void sendIce(JSONObject message) {
		try {
			JSONObject data = new JSONObject();
			data.put("t", "device");
			data.put("act","notify");
			JSONObject header = new JSONObject();
			header.put("cmd", "ice");
			header.put("prm", message);
			data.put("dt", header);
			sendSignal(data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swallows the checked JSONException from put so callers need no try block.
	 */
	static void putQuietly(JSONObject joSdp, String k, Object v) {
		try {
			joSdp.put(k, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing until setChannelListener has been called.
	 */
	void notifyChannel(DataChannel channel) {
		if(channelListener!=null){
			channelListener.onDataChannel(channel);
		}
	}
	/**
	 * The peer is looked up by deviceId at send time; if no device has that name the message is
	 * logged and dropped.
	 */
	private void sendSignal(String sendData) {
		SnsDevice deivce = SNSManager.getInstance().getDeviceByName(deviceId);
		if(deivce==null){
			Logger.error("设备"+deviceId+"不存在");
		}else{
			SNSManager.getInstance().sendCommandToDevice(deivce, sendData);
		}
	}
	/**
	 * Claims the first holder whose header-received flag is false by setting it to true, and
	 * returns null when all are busy or the list is empty. Example: with three holders and the
	 * first busy, the second is returned and marked busy.
	 */
	public FileChannelObserver acquireChannel() {
		for (FileChannelObserver channelHolder : this.channels) {
			if (!channelHolder.isHeaderReceived()) {
				channelHolder.setHeaderReceived(true);
				return channelHolder;
			}
		}
		return null;
	}

	public void setChannelListener(ChannelListener channelListener) {
		this.channelListener = channelListener;
	}

	public void handleRemoteSignal(String message) {
		if(sdpHandler!=null){
			sdpHandler.handleSdp(message);
		}
	}
	
	public void createConnection(List<PeerConnection.IceServer> iceServers, MediaConstraints pcConstraints) {
	    factory = new PeerConnectionFactory();
	    this.peerConnection = factory.createPeerConnection(iceServers, pcConstraints, observer);
	    Logger.info("Waiting for ICE candidates...");
	}


	/**
	 * Frees the holder whose label matches the opened channel by clearing its flag and transfer,
	 * calls its dispatchToService, then logs every holder's state; a channel with no matching
	 * label changes nothing.
	 */
	public void onChannelOpened(DataChannel channel) {
		int i=0;
		for (;i<channels.size();){
			FileChannelObserver holder = channels.get(i);
			if(holder.getChannel().label().equals(channel.label())){
				holder.setHeaderReceived(false);
				holder.setTransfer(null);
				holder.dispatchToService(this, holder);
				Logger.error("设置" + holder.getChannel().label() + "可用.");
				break;
			}else{
				i++;
			}
		}
		for(FileChannelObserver x:channels){
			Logger.error("当前DataChannel状态:" + x.getChannel().label() + "状态:" + x.isHeaderReceived());
		}
	}
	/**
	 * Runs only the first time; later calls find the flag set and return. The connection is
	 * disposed before its factory.
	 */
	public void dispose(boolean force) {
	    synchronized (disposedFlag[0]) {
	        if (!disposedFlag[0]) {
	        	disposedFlag[0] = true;
	            if (peerConnection != null) {
	            	peerConnection.dispose();
	            	peerConnection = null;
	            }
	            if (factory != null) {
	                factory.dispose();
	                factory = null;
	            }
	        }
	    }
	}



	/**
	 * Only the initiator sends an offer; the responder waits for one through handleRemoteSignal.
	 */
	public void createOffer() {
		if(this.initiator&&sdpHandler!=null){
			sdpHandler.sendOffer();
		}
	}


	/**
	 * first is the candidate JSON text with sdpMid, sdpMLineIndex and candidate keys.
	 */
	public void handleRemoteCandidate(String first) {
		if(sdpHandler!=null){
			sdpHandler.handleCandidate(first);
		}
	}


	/**
	 * startTransfer creates channels this way, with default init options, before it calls
	 * createOffer.
	 */
	public DataChannel createChannel(String label) {
		return peerConnection.createDataChannel(label, new DataChannel.Init());
	}
	
}
