/*
 * Binds an activity to the local search service and wraps its calls with a wait for the connection
 * and with fallback values. bind starts an asynchronous bind, and SearchUrlConnection later sets
 * service and connected, which each call polls for before using the binder. If no connection
 * arrives in time or the call throws, search returns the start URL alone and the getters return 0.
 */
package com.solraren.isearchurlservice;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class SearchUrlClient 
{
	boolean connected = false;
	ISearchUrlService service = null;
	private Activity context = null;
	final ServiceConnection connection = new SearchUrlConnection(this);

	public SearchUrlClient(Activity activity) 
	{
		this.context = activity;
	}

	/**
	 * Polls every 20 ms for timeoutMillis/20 rounds, with at least one round: 3000 gives 150
	 * rounds and 10 gives one. It returns early once connected.
	 */
	private void waitForConnection(long timeoutMillis) 
	{
		long l = timeoutMillis / 20L;
		if (l == 0L){
			l = 1L;
		}
		while ((!this.connected) && (l > 0L)){
			SystemClock.sleep(20L);
			l -= 1;
		}		
	}

	public List<String> search(String startURL,int repeatTimes) 
	{
		waitForConnection(3000);
		if ((this.connected) && (this.service != null))
		{
			try {
				return this.service.search(startURL,repeatTimes);
			} 
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		List<String> list = new ArrayList<String>();
		list.add(startURL);
		return list;
	}

	public boolean bind() 
	{
		boolean b = false;
		if (!this.connected){
			// Flag 1 is BIND_AUTO_CREATE, which creates the service if needed; the method returns
			// false when already connected.
			b= this.context.bindService(new Intent(this.context, SearchUrlService.class), this.connection, 1);
		}

		return b;
	}

	public void unbind() 
	{
		if (this.connected){
			this.context.unbindService(this.connection);
			this.connected = false;
			this.service = null;
		}
	}

	public int getStatus() 
	{
		waitForConnection(1000);
		if ((this.connected) && (this.service != null)) 
		{
			try 
			{
				return this.service.getStatus();
			} 
			catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}

		return 0;
	}
	
	public int getCode() 
	{
		waitForConnection(1000);
		if ((this.connected) && (this.service != null)) 
		{
			try 
			{
				return this.service.getCode();
			} 
			catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}

		return 0;
	}
}
