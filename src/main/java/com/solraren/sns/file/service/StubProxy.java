/*
 * Each method writes the interface token and its arguments into a fresh parcel and sends it
 * through call under its own code (1 to 3). The codes and the field order must match what the
 * receiving side reads.
 */
package com.solraren.sns.file.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Calling side of the binder of SNSFileTransServiceStub (another process): parcels each call. */
class StubProxy implements ISNSFileTransService {
	private static final String DESCRIPTOR = "com.solraren.sns.file.service.ISNSFileTransService";
	private final IBinder remote;

	StubProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void startTransfer(int mode, boolean download, String src, String dst, String packageName, String originalPath) throws RemoteException {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		data.writeInt(mode);
		// The boolean travels as an int: 1 for true, 0 for false.
		data.writeInt(download ? 1 : 0);
		data.writeString(src);
		data.writeString(dst);
		data.writeString(packageName);
		data.writeString(originalPath);
		call(1, data);
	}

	@Override
	public void closeTransfer(int mode, String originalPath) throws RemoteException {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		data.writeInt(mode);
		data.writeString(originalPath);
		call(2, data);
	}

	@Override
	public void disposeAll() throws RemoteException {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		call(3, data);
	}

	private void call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			// Flag 0 makes this a blocking two-way call; readException rethrows an exception that
			// the remote side reported in the reply.
			remote.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			// Both parcels are returned to the pool even when transact or readException throws.
			reply.recycle();
			data.recycle();
		}
	}
}
