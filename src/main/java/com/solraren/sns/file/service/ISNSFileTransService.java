/*
 * Binder-callable operations of the file transfer service; the parameter order must match what the
 * stub's onTransact reads from the parcel.
 */
package com.solraren.sns.file.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISNSFileTransService extends IInterface {
	public void startTransfer(int mode, boolean download, String src, String dst, String packageName, String originalPath) throws RemoteException;

	public void closeTransfer(int mode, String originalPath) throws RemoteException;

	public void disposeAll() throws RemoteException;
}
