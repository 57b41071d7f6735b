/*
 * Android service that owns the peer sessions, one per destination device, and runs file transfers
 * over their data channels. Binder calls reach it as messages on its handler, and SNSManager
 * events with listed codes are forwarded to the same handler. startTransfer reuses or creates the
 * session for dst. A new session for a download creates three channels, sends the offer and binds
 * the first transfer to a channel, while later downloads claim a free channel or wait in
 * pendingTransfers. Static callbacks hear of each new transfer, and a single ChannelTask hears of
 * channel assignments.
 */
package com.solraren.sns.file.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnectionFactory;

import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;
import com.solraren.sns.file.FileSender;
import com.lanvitia.user.util.Logger;

public class SNSFileTransService extends Service implements SnsCallback {
	/**
	 * Process-wide: WebRTC globals are set up only for the first service instance in the process.
	 */
	private static boolean initialized = false;
	/**
	 * Static, so these callbacks are shared by every service instance and stay registered until
	 * clearListeners.
	 */
	private static List<TransferCallback> listeners = new ArrayList<TransferCallback>();
	public static Map<String, List<String>> groupMembers = new HashMap<String, List<String>>();
	/**
	 * Keyed by destination device id; emptied by disposeAll.
	 */
	Map<String, PeerSession> connections = new HashMap<String, PeerSession>();
	/**
	 * Set in onCreate from the application's files directory and passed to every FileSender.
	 */
	String filesDir = null;
	private final ServiceStubImpl binder = new ServiceStubImpl(this);
	public static void clearListeners() {
		listeners.clear();
	}

	/**
	 * Goes to the single ChannelTask from setListener, which is an IdleChannelTask after onCreate,
	 * not to the static callbacks.
	 */
	void notifyListener(PeerSession peerSession, FileChannelObserver holder) {
		if (listener != null) {
			listener.onChannelAssigned(peerSession, holder);
		}
	}

	public static void addListener(TransferCallback callback) {
		listeners.add(callback);
	}

	private static void require(boolean required, String failureMessage) {
		if (!required) {
			throw new RuntimeException(failureMessage);
		}
	}

	/**
	 * Called once for each FileSender right after it is created, before it is bound to a channel.
	 */
	static void dispatchTransfer(boolean download, FileSender sendFile) {
		for (TransferCallback callback : listeners) {
			callback.onTransferResult(download, sendFile);
		}
	}

	@Override
	public void dispatch(int what, int respond_result, int arg2, Object obj) {
		// Only these event codes are copied into a Message with the same fields and posted to the
		// handler; any other code is ignored.
		if (what == 161153028 || what == 161153029 || what == 161153040 || what == 161153041 || what == 161153056
				|| what == 161153057 || what == 161153058 || what == -1718616000) {
			if (handler != null) {
				Message message = new Message();
				message.what = what;
				message.arg1 = respond_result;
				message.arg2 = arg2;
				message.obj = obj;
				handler.sendMessage(message);
			}
		}
	}

	public void setListener(ChannelTask listener) {
		this.listener = listener;
	}

	public void startTransfer(boolean download, String src, String dst, String packageName, String originalPath) {
		// Replaced on every call, so it names the session of the latest request.
		currentConnection = connections.get(dst);
		if (currentConnection == null) {
			// new peersession
			PeerSession newConn = new PeerSession(download, src, dst);
			currentConnection = newConn;
			connections.put(dst, newConn);
			newConn.setChannelListener(new DataChannelCallback(this, dst));
			newConn.ready = true;
			if (download) {
				// Creates three channels labelled 1_label, 2_label and 3_label; each holder
				// observes its own channel and joins the session's list.
				for (int i = 0; i < 3; i++) {
					String label = (i + 1) + "_label";
					DataChannel channel = newConn.createChannel(label);
					FileChannelObserver holder = new FileChannelObserver(this, channel, newConn, dst);
					channel.registerObserver(holder);
					newConn.channels.add(holder);
					Logger.error("createDataChannel:" + label);
				}
				newConn.createOffer();
				FileSender sendFile = new FileSender(src, dst, packageName, originalPath, filesDir, download);
				SNSFileTransService.dispatchTransfer(download, sendFile);
				// All three holders are still free here, so this claims the first, 1_label, for
				// the new transfer.
				FileChannelObserver channelHolder = newConn.acquireChannel();
				channelHolder.setTransfer(sendFile);
				channelHolder.setTask(new SendFinishTask(this, this, channelHolder, sendFile));
			}
		} else {
			// exist peersession
			if (download) {
				FileSender sendFile = new FileSender(src, dst, packageName, originalPath, filesDir, download);
				SNSFileTransService.dispatchTransfer(download, sendFile);
				FileChannelObserver channelHolder = currentConnection.acquireChannel();
				if (channelHolder != null) {
					channelHolder.setTransfer(sendFile);
					// While ready is set the holder gets a ReceiveFinishTask; otherwise the send
					// starts at once on this channel.
					if (currentConnection.ready) {
						channelHolder.setTask(new ReceiveFinishTask(this, this, channelHolder, sendFile));
					} else {
						sendFile.startSending(channelHolder, currentConnection);
					}
				} else {
					// No free channel: the transfer waits in pendingTransfers.
					pendingTransfers.add(sendFile);
					Logger.error("当前无可用的DataChannel...等待...");
				}
			}
		}

	}

	private final int maxPending = 256;
	/**
	 * Receives the 256 messages that ServiceStubImpl posts and the events forwarded by dispatch.
	 */
	Handler handler = new ServiceMessageHandler(this);

	public volatile List<FileSender> pendingTransfers = new ArrayList<FileSender>();
	PeerSession currentConnection = null;

	public void launchStartup() {
		setListener(new IdleChannelTask(this, this));
	}

	private ChannelTask listener = null;

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (!initialized) {
			// WebRTC globals must be set up before any PeerSession builds its factory; the static
			// flag limits this to once per process.
			boolean success = PeerConnectionFactory.initializeAndroidGlobals(this, true, true);
			require(success, "Failed to initializeAndroidGlobals");
			initialized = true;
		}
		this.launchStartup();
		// Registers for SNSManager events so dispatch receives them; onDestroy removes the
		// registration.
		SNSManager.getInstance().addListener(this);
		filesDir = this.getApplication().getFilesDir().getPath();
	}

	@Override
	public void onDestroy() {
		SNSManager.getInstance().removeListener(this);
		// Disposes every session and clears the map before the service goes away.
		binder.disposeAll();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.info("---------------------onStart");
	}
}
