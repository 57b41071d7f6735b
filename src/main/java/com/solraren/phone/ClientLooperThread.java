/*
 * Hosts the looper that serves the client's handler; the handler exists only after Looper.prepare,
 * and the client disconnects once the loop quits.
 */
package com.solraren.phone;

import android.os.Looper;

class ClientLooperThread extends Thread
{

	final TvRemoteClient client;

	ClientLooperThread(TvRemoteClient tvRemoteClient)
	{
		client = tvRemoteClient;
	}

	@Override
	public void run()
	{
		Looper.prepare();
		client.handler = new ClientHandler(client);
		Looper.loop();
		// looper has quit
		client.disconnect(); // always disconnect
	}

}
