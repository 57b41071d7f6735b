/*
 * Delivers discovery events to registered listeners and drives the periodic expiry check on the
 * looper of the thread that constructed the owning DiscoveryThread. The owner posts add and remove
 * messages carrying a Device. Each add also restarts the three-second expiry timer, whose handling
 * calls back into the owner and then reschedules itself.
 */
package com.solraren.discovery;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Iterator;

class DiscoveryHandler extends Handler {
	final DiscoveryThread owner;

	DiscoveryHandler(DiscoveryThread owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DiscoveryThread.MSG_EXPIRE_CHECK:
			owner.expireDevices();
			// Removing pending checks before posting keeps at most one expiry check queued.
			owner.handler.removeMessages(DiscoveryThread.MSG_EXPIRE_CHECK);
			owner.handler.sendEmptyMessageDelayed(DiscoveryThread.MSG_EXPIRE_CHECK, 3000L);
			break;
		case DiscoveryThread.MSG_DEVICE_ADDED:
			try {
				Device device = (Device) msg.obj;
				Log.i("test", (new StringBuilder("device added : ")).append(device.serviceName).append("@").append(device.address).toString());
				// An exception from any listener ends delivery of this event to later listeners,
				// and the expiry timer below is still restarted.
				if (owner.listeners != null) {
					Iterator<DeviceListener> it = owner.listeners.iterator();
					do {
						if (!it.hasNext())
							break;
						DeviceListener l = it.next();
						l.onDeviceAdded(device.serviceName, device.address);
					} while (true);
				}
			} catch (Exception ex) {
			}
		
			owner.handler.removeMessages(DiscoveryThread.MSG_EXPIRE_CHECK);
			owner.handler.sendEmptyMessageDelayed(DiscoveryThread.MSG_EXPIRE_CHECK, 3000L);
			break;
		case DiscoveryThread.MSG_DEVICE_REMOVED:
			try {
				Device device = (Device) msg.obj;
				Log.i("test", (new StringBuilder("device remove : ")).append(device.serviceName).append("@").append(device.address).toString());
				if (owner.listeners != null) {
					Iterator<DeviceListener> it1 = owner.listeners.iterator();
					do {
						if (!it1.hasNext())
							break;
						DeviceListener l = it1.next();
						l.onDeviceRemoved(device.serviceName, device.address);
					} while (true);
				}
			} catch (Exception ex) {
			}
			break;
		}
	}
}
