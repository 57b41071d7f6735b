/*
 * Reads frames from the TV socket while client.connected holds: decimal length digits, a '#', then
 * that many bytes of JSON passed to dispatchMessage. End of stream disconnects and queues a
 * reconnect.
 */
package com.solraren.phone;

import android.os.SystemClock;

// 启用单独线程阻塞反复读流
class ReaderThread extends Thread
{

	final TvRemoteClient client;
	
	ReaderThread(TvRemoteClient tvRemoteClient)
	{
		client = tvRemoteClient;
	}

	@Override
	public void run()
	{
		while (client.connected)
		{
			try
			{
				if (client.input == null)
				{
					SystemClock.sleep(1000);
				}
				else
				{
					String lengthText = "";
					char ch = 0;
					// read until receive #
					while (true)
					{
						int t1 = client.input.read();
						if (t1 < 0)
						{
							client.disconnect();
							// Any earlier connect request is removed so only one is queued.
							client.handler.removeMessages(0x100);
							client.handler.sendEmptyMessage(0x100);
							break;
						}
						ch = (char) t1;
						if (ch == '#')
						{
							break;
						}
						// Any non-digit resets the count, so only the digits right before '#' form
						// the length; "ab12#" gives 12.
						if (ch >= '0' && ch <= '9')
						{
							lengthText += ch;
						}
						else
						{
							lengthText = "";
						}
					}
					if (ch == '#')
					{
						int length = 0;
						try
						{
							// No digits make valueOf throw, leaving length 0, so the frame is
							// skipped.
							length = Integer.valueOf(lengthText);
						}
						catch (Exception ee)
						{
							ee.printStackTrace();
						}
						// Strictly less than the 65536-byte buffer, so buffer[read] still has room
						// for the zero terminator.
						if (length > 0 && length < client.buffer.length)
						{
							// read text
							int read = 0;
							int justRead = 0;
							while (read < length)
							{
								justRead = client.input.read(client.buffer, read, length - read);
								if (justRead > 0)
								{
									read += justRead;
								}
								else if (justRead < 0)
								{
									break;
								}
							}
							if (read >= length)
							{
								client.buffer[read] = 0; // add ending \0
								String messageJson = null;
								messageJson = new String(client.buffer, 0, read);
								client.dispatchMessage(messageJson);
							}
						}
						else if (length >= client.buffer.length)
						{
							// message does not fit into the buffer, skip its body
							int remaining = length;
							while (remaining > 0)
							{
								int justRead = client.input.read(client.buffer, 0, Math.min(remaining, client.buffer.length));
								if (justRead < 0)
								{
									break;
								}
								remaining -= justRead;
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				// Read errors, such as a stream closed by disconnect, pause 100 ms and then
				// recheck connected.
				SystemClock.sleep(100);
			}
		}
	}

}
