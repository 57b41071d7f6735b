/*
 * Drives the monitor's polling on its thread: message 1 starts it, message 3 runs checkNetwork and
 * reposts itself every second, and message 2 quits the looper.
 */
package com.solraren.common;

import android.os.Handler;
import android.os.Message;

class NetworkHandler extends Handler {

	final NetworkMonitor monitor;

	NetworkHandler(NetworkMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			android.util.Log.i("NETWORKCHECK", "Start..."); //$NON-NLS-1$ //$NON-NLS-2$           	  
			monitor.handler.sendEmptyMessageDelayed(3, 1000);
			break;
		case 2:
			// Quitting ends Looper.loop inside run.
			monitor.handler.getLooper().quit();
			android.util.Log.i("NETWORKCHECK", "Stop..."); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 3:
			monitor.checkNetwork();
			monitor.handler.sendEmptyMessageDelayed(3, 1000);
			break;
		}
	}

}
