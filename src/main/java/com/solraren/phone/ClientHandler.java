/*
 * Runs on the client's looper thread and does its socket work there: 0x100 connects, starts the
 * reader and queues any pending command, and 0x101 writes msg.obj as raw text. A failed connect
 * shows a short toast instead.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ClientHandler extends Handler
{

	final TvRemoteClient client;

	ClientHandler(TvRemoteClient client)
	{
		this.client = client;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 0x100: // connect
			if (client.connect())
			{
				client.startReader();
				if (client.pendingCommand != null)
				{
					client.sendIfNonEmpty(client.pendingCommand);
					client.pendingCommand = null;
				}
			}
			else
			{
				Toast.makeText(client.context, R.string.remote_control_connect_tv_failed, Toast.LENGTH_SHORT).show();
			}
			break;
		case 0x101: // send
			String text = (String) msg.obj;
			client.sendRaw(text);
			break;
		default:
			break;
		}
	}

}
