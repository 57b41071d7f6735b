/*
 * Client-side proxy that turns each ISearchUrlService call into a binder transaction on the remote
 * object. Every method writes the interface token and its arguments into a data parcel, transacts
 * with a fixed code, rethrows any remote exception through readException, and then reads the
 * reply. The codes 1 to 4 and the argument order must match the stub's onTransact. Both parcels
 * are recycled in finally, even when the transaction throws.
 */
package com.solraren.isearchurlservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class ISearchUrlServiceProxy implements ISearchUrlService
{
	private IBinder remote;

	ISearchUrlServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@SuppressWarnings("unchecked")
	public List search(String url,int repeat) throws RemoteException 
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		List _result = null;

		try {
			_data.writeInterfaceToken("com.solraren.isearchurlservice.ISearchUrlService");

			_data.writeString(url);
			_data.writeInt(repeat);

			// Flag 0 makes this a blocking two-way call, so the reply is read only after it
			// returns.
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
			// A null list written by the stub comes back here as null.
			_result = _reply.createStringArrayList();
		} finally {
			_reply.recycle();
			_data.recycle();
		}

		return _result;
	}

	public int getStatus() throws RemoteException 
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken("com.solraren.isearchurlservice.ISearchUrlService");
			remote.transact(2, _data, _reply, 0);
			_reply.readException();
			int _result = _reply.readInt();
			return _result;
		} 
		finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public IBinder asBinder() 
	{
		return this.remote;
	}

	public int getCode() throws RemoteException 
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken("com.solraren.isearchurlservice.ISearchUrlService");
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
			int _result = _reply.readInt();
			return _result;
		} 
		finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public String getResult() throws RemoteException 
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken("com.solraren.isearchurlservice.ISearchUrlService");
			remote.transact(4, _data, _reply, 0);
			_reply.readException();
			String _result = _reply.readString();
			return _result;
		} 
		finally {
			_reply.recycle();
			_data.recycle();
		}
	}

}
