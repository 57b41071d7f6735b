/*
 * Bridges binding callbacks to a SearchUrlClient by setting its service and connected fields,
 * which the client's polling reads.
 */
package com.solraren.isearchurlservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class SearchUrlConnection implements ServiceConnection 
{
	final SearchUrlClient client;

	SearchUrlConnection(SearchUrlClient client) 
	{
		this.client = client;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) 
	{		
		this.client.service = ISearchUrlServiceStub.asInterface(binder);
		this.client.connected = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) 
	{
		// Only the flag is cleared; the client checks it before using service.
		this.client.connected = false;
	}
}
