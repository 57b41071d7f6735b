/*
 * Records in the client when the binding to the transfer service comes up or goes down. On connect
 * the binder becomes the client's remoteService; on disconnect only bound is cleared, so
 * remoteService keeps the old reference.
 */
package com.solraren.sns.file.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanvitia.user.util.Logger;

class ServiceConnectionImpl implements ServiceConnection {
	final SnsFileTransClient owner;

	ServiceConnectionImpl(SnsFileTransClient owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		owner.remoteService = SNSFileTransServiceStub.asInterface(service);
		owner.bound = true;
		Logger.info("得到service对象.");
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		owner.bound = false;
	}
}
