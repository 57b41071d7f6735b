/*
 * Listens for UDP discovery packets on a background thread and keeps a list of the services heard,
 * each identified by service name plus sender address. Each packet goes through receiveDiscovery
 * into upsertDevice, which either refreshes a known entry's timestamp or adds a new one and posts
 * an add message to the handler. The handler's repeating check calls expireDevices, which drops
 * entries silent for over 30 seconds and posts remove messages. The devices list is the shared
 * state, and upsertDevice, expireDevices and findDevice all lock on the list itself.
 */
package com.solraren.discovery;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiscoveryThread extends Thread {
	private List<Device> devices;
	/**
	 * Message codes shared with the switch in DiscoveryHandler.
	 */
	static final int MSG_EXPIRE_CHECK = 256;
	static final int MSG_DEVICE_ADDED = 257;
	static final int MSG_DEVICE_REMOVED = 258;
	private DatagramSocket socket;
	private boolean running;
	private static DiscoveryThread instance = null;
	List<DeviceListener> listeners;
	Handler handler;

	/**
	 * Creates the shared instance on first call; the constructor is also public, so other
	 * instances can exist.
	 */
	public static DiscoveryThread getInstance() {
		if (instance == null)
			instance = new DiscoveryThread();
		return instance;
	}

	public DiscoveryThread() {
		devices = new ArrayList<Device>();
		socket = null;
		running = false;
		listeners = new ArrayList<DeviceListener>();
		// The handler binds to the looper of the thread running this constructor, so listener
		// callbacks run there rather than on the discovery thread.
		handler = new DiscoveryHandler(this);
	}

	/**
	 * Returns false only when name or address is null, and otherwise true whether the device was
	 * refreshed or newly added. A refresh updates lastSeen only and keeps the display name taken
	 * from the first packet.
	 */
	private boolean upsertDevice(String serviceName, String address, String attachedText) {
		if (serviceName != null && address != null) {
			synchronized (devices) {
				boolean added;				
				try {
					added = false;
					Iterator<Device> it = devices.iterator();
					do {
						if (!it.hasNext())
							break;
						Device d = it.next();
						if (d.serviceName.equals(serviceName) && d.address.equals(address)) {
							d.lastSeen = SystemClock.uptimeMillis();
							added = true;
							break;
						}
					} while (true);
					if (!added) {
						Device d = new Device();
						d.serviceName = serviceName;
						d.address = address;
						d.displayName = attachedText;
						d.lastSeen = SystemClock.uptimeMillis();
						devices.add(d);

						// The message is posted while the list lock is held, but it is delivered
						// later on the handler's thread.
						Message msg = new Message();
						msg.what = MSG_DEVICE_ADDED;
						msg.obj = d;
						handler.sendMessage(msg);
					}

				} catch (Exception ex) {
				}
				return true;
			}
		} else {
			return false;
		}
	}

	private void openSocket() {
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e1) {
		}
		try {
			// The port comes from the system property tv.discovery.port, defaulting to 19101. On
			// failure the socket stays null, so receiveDiscovery returns -1 and run tries to open
			// it again.
			socket = new DatagramSocket(Integer.getInteger("tv.discovery.port", 19101));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Reads one packet of the form "mywa_discovery:<name>"; the display name gets the
	 * last part of the sender's address appended. Returns -1 on failure.
	 */
	private int receiveDiscovery() {
		int result = -1;
		try {
			if (socket != null) {
				byte buf[] = new byte[1024];
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				int length = packet.getLength();
				if (length > 0) {
					String message = new String(buf, 0, packet.getLength());
					if (message.contains("mywa_discovery:")) {
						// Example: payload "mywa_discovery: Den@tv" from a sender whose address
						// ends in .23 gives service name "Den@tv" and display text "Den", which
						// then becomes "Den@23".
						String serviceName = message.substring(message.indexOf("mywa_discovery:") + "mywa_discovery:".length());
						serviceName = serviceName.trim();
						String address = packet.getAddress().getHostAddress();
						String attachedText = null;
						if (serviceName.contains("@"))
							attachedText = serviceName.substring(0, serviceName.indexOf("@"));
						else
							attachedText = serviceName;
						try {
							String seg = address.substring(address.lastIndexOf(".") + 1);
							attachedText = (new StringBuilder(String.valueOf(attachedText))).append("@").append(seg).toString();
						} catch (Exception ex) {
						}
						upsertDevice(serviceName, address, attachedText);
					}
				}
				// Packets without the prefix still return their length, so the loop keeps reading
				// without reopening the socket.
				result = length;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	final boolean expireDevices() {
		long now = SystemClock.uptimeMillis();
		synchronized (devices) {
			// Walking backwards lets remove(i) run without shifting the entries not yet checked.
			for (int i = devices.size() - 1; i >= 0; i--) {
				Device d = devices.get(i);
				// Example: with lastSeen at 10000, a check at 40000 keeps the device and any later
				// check removes it.
				if (d.lastSeen + 30000L < now) {
					Message msg = new Message();
					msg.what = MSG_DEVICE_REMOVED;
					msg.obj = d;
					handler.sendMessage(msg);
					devices.remove(i);
				}
			}
			return true;
		}
	}

	/**
	 * Compares the argument with each serviceName, not with the tag field, and returns the first
	 * match or null.
	 */
	public Device findDevice(String tag) {
		Device device = null;
		synchronized (devices) {
			Iterator<Device> i = devices.iterator();
			Device d;
			do {
				if (!i.hasNext())
					break;
				d = i.next();
				if (d.serviceName.equals(tag)) {
					device = d;
					break;
				}
			} while (true);
		}
		return device;
	}

	public void addListener(DeviceListener l) {
		listeners.add(l);
	}

	/**
	 * Returns the live list; a caller iterating it should lock on it the way the methods above do.
	 */
	public List<Device> getDevices() {
		return devices;
	}

	public void removeListener(DeviceListener l) {
		listeners.remove(l);
	}

	/**
	 * The running flag guards against a second start(), which Thread rejects.
	 */
	public void startDiscovery() {
		if (!running) {
			running = true;
			start();
		}
	}

	@Override
	public void run() {
		openSocket();
		do {
			if (!running)
				break;
			try {
				int msgSize = receiveDiscovery();
				// A negative result means there is no socket or a receive failed, so the socket is
				// closed and reopened before the next read.
				if (msgSize < 0) {
					openSocket();
					continue;
				}
				if (msgSize == 0)
					Thread.sleep(100L);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} while (true);
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
}
