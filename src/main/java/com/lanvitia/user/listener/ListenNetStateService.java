package com.lanvitia.user.listener;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

/**
 * Watches connectivity changes while it runs: NetStateReceiver stores the current manager and
 * network here and logs them.
 */
public class ListenNetStateService extends Service {

	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	private NetStateReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new NetStateReceiver(this);
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
