/*
 * Server-side base for the search service: subclasses supply the four methods, and onTransact
 * unpacks each incoming transaction, calls the matching method and writes its result. Transaction
 * codes 1 to 4 map to search, getStatus, getCode and getResult, in the same order the proxy sends
 * them. asInterface gives callers either this object directly, when it lives in the same process,
 * or a proxy around the remote binder.
 */
package com.solraren.isearchurlservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class ISearchUrlServiceStub extends Binder implements ISearchUrlService
{
	public ISearchUrlServiceStub() 
	{
		// Registering the descriptor here is what lets queryLocalInterface in asInterface find
		// this object for in-process callers.
		attachInterface(this, "com.solraren.isearchurlservice.ISearchUrlService");

	}

	public static ISearchUrlService asInterface(IBinder obj) 
	{
		if (obj == null){
			return null;
		}

		IInterface iin = obj.queryLocalInterface("com.solraren.isearchurlservice.ISearchUrlService");
		if (((iin != null) && (iin instanceof ISearchUrlService))) {
			return ((ISearchUrlService) iin);
		}
		return new ISearchUrlServiceProxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case IBinder.INTERFACE_TRANSACTION :
			reply.writeString("com.solraren.isearchurlservice.ISearchUrlService");
			return true;		
		case 1:
			// enforceInterface checks the token the proxy wrote and throws if it differs.
			data.enforceInterface("com.solraren.isearchurlservice.ISearchUrlService");
			String url = data.readString();
			int repeat = data.readInt();
			List _result = search(url, repeat);
			// The no-exception marker must come before the payload because the proxy calls
			// readException before reading it.
			reply.writeNoException();
			reply.writeStringList(_result);
			return true;		
		case 2:
			data.enforceInterface("com.solraren.isearchurlservice.ISearchUrlService");
			int status = getStatus();
			reply.writeNoException();
			reply.writeInt(status);
			return true;
		case 3:
			data.enforceInterface("com.solraren.isearchurlservice.ISearchUrlService");
			int code2 = getCode();
			reply.writeNoException();
			reply.writeInt(code2);
			return true;
		case 4:
			data.enforceInterface("com.solraren.isearchurlservice.ISearchUrlService");
			String result = getResult();
			reply.writeNoException();
			reply.writeString(result);
			return true;
			
				
		default:
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}	
	}
}
