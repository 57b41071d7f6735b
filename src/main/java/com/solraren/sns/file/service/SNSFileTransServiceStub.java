/*
 * Server side of the ISNSFileTransService binder protocol, in the form AIDL generates. asInterface
 * returns the local object when the binder lives in the same process and a StubProxy otherwise.
 * onTransact reads each call code's arguments in declaration order and calls the matching abstract
 * method.
 */
package com.solraren.sns.file.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SNSFileTransServiceStub extends Binder implements ISNSFileTransService
	{
		private static final String DESCRIPTOR = "com.solraren.sns.file.service.ISNSFileTransService";
		
		public SNSFileTransServiceStub() {
			// Registers the descriptor so queryLocalInterface finds this object within the same
			// process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into an ISNSFileTransService interface, generating a
		 * proxy if needed.
		 */
		public static ISNSFileTransService asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// Non-null only when the binder is local, which avoids a parcel round trip.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISNSFileTransService)))
			{
				return ((ISNSFileTransService) iin);
			}
			return new StubProxy(obj);
		}
		
		@Override
		public IBinder asBinder()
		{
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				// Code 1 is startTransfer; a non-zero int gives download, and the caller must
				// write the four strings in this same order.
				case 1:
				{
					// Rejects a parcel written for another interface descriptor.
					data.enforceInterface(DESCRIPTOR);
					startTransfer(data.readInt(),data.readInt() != 0, data.readString(), data.readString(), data.readString(), data.readString());
					reply.writeNoException();
					return true;
				}
				case 2:
				{
					data.enforceInterface(DESCRIPTOR);
					closeTransfer(data.readInt(), data.readString());
					reply.writeNoException();
					return true;
				}
				case 3:{
					data.enforceInterface(DESCRIPTOR);
					disposeAll();
					reply.writeNoException();
					return true;
				}
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
