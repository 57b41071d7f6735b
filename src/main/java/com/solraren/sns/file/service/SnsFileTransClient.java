/*
 * Process-wide client that binds to SNSFileTransService and forwards calls through its binder
 * interface. getOrCreate must run with a Context before getInstance returns non-null, and
 * onServiceConnected must have run after bindRemoteService before sendTransfer or cancelAll act;
 * until then both return false.
 */
package com.solraren.sns.file.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

public class SnsFileTransClient {
	private static SnsFileTransClient instance = null;
	boolean bound = false;
	ISNSFileTransService remoteService = null;
	private Context context = null;

	private SnsFileTransClient(Context context) {
		this.context = context;
	}

	/**
	 * Returns null until getOrCreate has been called.
	 */
	public static SnsFileTransClient getInstance() {
		return instance;
	}

	/**
	 * The first Context is kept; later contexts are ignored.
	 */
	public static SnsFileTransClient getOrCreate(Context context) {
		if (instance == null) {
			instance = new SnsFileTransClient(context);
		}
		return instance;
	}

	/**
	 * Returns false when no service is connected or the remote call throws; true only means the
	 * request reached the service.
	 */
	public boolean sendTransfer(int mode, boolean download, String src, String dst, String packageName, String originalPath) {
		if (remoteService == null) {
			return false;
		}
		try {
			remoteService.startTransfer(mode, download, src, dst, packageName, originalPath);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	final ServiceConnection connection = new ServiceConnectionImpl(this);

	/**
	 * Returns bindService's result, or false without binding again when already bound.
	 */
	public boolean bindRemoteService() {
		if (!bound) {
			Intent it = new Intent("com.solraren.sns.file.service.SNSFileTransService.fileTrans");
			// Android 5+ binds services by component only.
			it.setClass(context, SNSFileTransService.class);
			return context.bindService(it, connection, Context.BIND_AUTO_CREATE);
		}
		return false;
	}

	/**
	 * Asks the service to dispose every session; a RemoteException from the binder call is passed
	 * to the caller.
	 */
	public boolean cancelAll() throws RemoteException {
		if (remoteService == null) {
			return false;
		}
		remoteService.disposeAll();
		return true;
	}

}
