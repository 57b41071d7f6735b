/*
 * Singleton client for the TV remote protocol, spread over two threads. ClientLooperThread runs a
 * ClientHandler that connects and writes, and ReaderThread reads length-prefixed JSON frames into
 * dispatchMessage, which calls the play listeners. open must come first: it starts the looper,
 * records host and port and posts a connect, and after it commands are posted as send messages.
 * reset stops both threads and closes the socket.
 */
package com.solraren.phone;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TvRemoteClient
{
	private static TvRemoteClient instance = null;

	/**
	 * Must match the cases in ClientHandler: 0x100 connects and 0x101 sends.
	 */
	private final int msgConnect = 0x100;
	private final int msgSend = 0x101;

	private Socket socket = null;
	InputStream input = null;
	private OutputStream output = null;

	Context context = null;
	boolean connected = false;
	ClientHandler handler = null;
	private ReaderThread readerThread = null;

	private final int bufferSize = 65536;
	/**
	 * Shared with ReaderThread, which needs frames shorter than this so a zero byte fits after the
	 * body.
	 */
	byte[] buffer = new byte[bufferSize];
	private String host = null;
	private int port = -1;
	/**
	 * Set by open; ClientHandler queues it once a connect succeeds and then clears it.
	 */
	String pendingCommand = null;
	private List<PlayCommandListener> listeners = new ArrayList<PlayCommandListener>();
	private ClientLooperThread looperThread = null;

	private TvRemoteClient()
	{

	}

	// --------------------------------------------------------------------------------

	public static TvRemoteClient getInstance()
	{
		if (instance == null)
		{
			instance = new TvRemoteClient();
		}
		return instance;
	}

	// --------------------------------------------------------------------------------

	final void startReader()
	{
		// connected is set before the thread starts, since ReaderThread loops only while it holds.
		if (readerThread == null)
		{
			connected = true;
			readerThread = new ReaderThread(this);
			readerThread.start();
		}
	}

	private void stopReader()
	{
		// The reader notices on its next loop check; disconnect closing the stream ends a blocked
		// read.
		connected = false;
		readerThread = null;
	}

	private void startLooper()
	{
		if (looperThread == null)
		{
			looperThread = new ClientLooperThread(this);
			looperThread.start();
		}
	}

	private void stopLooper()
	{
		try
		{
			if (handler != null)
			{
				// Quitting the looper lets ClientLooperThread finish and call disconnect on its
				// own thread.
				handler.getLooper().quit();
				handler = null;
			}
			if (looperThread != null)
			{
				looperThread = null;
			}
		}
		catch (Exception e)
		{}
	}

	private boolean waitForHandler()
	{
		// handler is assigned on the looper thread after Looper.prepare, so callers poll: about
		// 1000 checks 20 ms apart, roughly 20 s.
		int count = 0;
		while (handler == null)
		{
			count++;
			if (count >= 1000)
			{
				break;
			}
			SystemClock.sleep(20);
		}
		return handler != null;
	}

	final boolean connect()
	{
		boolean result = false;
		try
		{
			// Any previous socket is closed first; the connect has no timeout and blocks the
			// looper thread.
			disconnect();
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host.trim(), port));
			this.socket = socket;
			input = this.socket.getInputStream();
			output = this.socket.getOutputStream();
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			disconnect();
		}
		return result;
	}

	final boolean disconnect()
	{
		// Each resource is closed separately and nulled even if its close throws, so one failure
		// does not leave the others open.
		boolean result = false;
		try
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				input = null; // in any case
			}
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				output = null; // in any case
			}
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				socket = null;
			}
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	final boolean sendRaw(String text)
	{
		boolean result = false;
		try
		{
			// Writes the text as given, in the platform default charset and with no length prefix;
			// a missing stream throws and yields false.
			output.write(text.getBytes());
			output.flush();
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	final void dispatchMessage(String text)
	{
		try
		{
			JSONObject msg = new JSONObject(text);
			// Action 5 reports playback: position, title, duration and sub_title are required and
			// a missing one drops the whole message, while episode and resource are optional,
			// defaulting to -1 and null. Action 21 resets the client and asks the remote screen to
			// refresh; other actions are ignored.
			int action = msg.getInt("action");
			switch (action)
			{
			case 5:
				String position = msg.getString("position");
				String title = msg.getString("title");
				String duration = msg.getString("duration");
				String subTitle = msg.getString("sub_title");
				int episode = -1;
				try
				{
					if (msg.has("episode"))
					{
						episode = Integer.parseInt(msg.getString("episode"));
					}
				}
				catch (Exception e)
				{}
				String resource = null;
				try
				{
					if (msg.has("resource"))
					{
						resource = msg.getString("resource");
					}
				}
				catch (Exception e)
				{}
				if (listeners != null)
				{
					for (PlayCommandListener l : listeners)
					{
						// position and duration arrive as strings and are parsed here; a
						// non-numeric one throws and the remaining listeners are skipped.
						l.onPlay(title, subTitle, Integer.parseInt(position), Integer.parseInt(duration), episode, resource);
					}
				}
				break;
			case 21:
				reset();
				ActivityRemoteControl.requestRefresh();
				break;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null only if building the JSON fails, which sendSeek treats as a failed send.
	 */
	public String buildSeekCommand(int position)
	{
		String result = null;

		try
		{
			JSONObject command = new JSONObject();
			command.put("action", 6);
			command.put("seek_position", position);
			result = command.toString();
		}
		catch (Exception e)
		{}
		return result;
	}

	// --------------------------------------------------------------------------------

	public void addListener(PlayCommandListener listener)
	{
		try
		{
			listeners.add(listener);
		}
		catch (Exception e)
		{}
	}

	public void removeListener(PlayCommandListener listener)
	{
		listeners.remove(listener);
	}

	public boolean open(Context context, String host, int port, String command)
	{
		prepare();
		// Reusing a connection needs an open socket to the same host; the command is then queued
		// through sendCommand and the port argument is ignored.
		if (socket != null && this.host.equals(host))
		{
			this.context = context;
			pendingCommand = command;
			sendCommand(pendingCommand);
		}
		else
		{
			this.context = context;
			this.host = host;
			// The callers name port 18910; the setting tv.port points them at another one.
			this.port = Integer.getInteger("tv.port", port);
			pendingCommand = command;
			// Fails if the looper thread has not published its handler within about 20 s.
			if (waitForHandler() == false)
			{
				return false;
			}
			// request connection
			handler.removeMessages(msgConnect);
			handler.sendEmptyMessage(msgConnect);
		}
		return true;
	}

	public boolean sendCommand(String command)
	{
		// Queued on the looper thread, so sends run in order after any queued connect.
		if (waitForHandler() == false)
		{
			return false;
		}
		Message message = new Message();
		message.what = msgSend;
		message.obj = command;
		handler.sendMessage(message);
		return true;
	}

	public void prepare()
	{
		startLooper();
	}

	public boolean postCommand(String command)
	{
		// Unlike sendCommand, this does not wait for the handler and fails at once if none exists
		// yet.
		if (handler != null)
		{
			Message message = new Message();
			message.what = msgSend;
			message.obj = command;
			handler.sendMessage(message);
			return true;
		}
		return false;
	}

	public boolean sendSeek(int position)
	{
		String command = this.buildSeekCommand(position);
		if (command == null || command.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(command);
		}
	}

	public void reset()
	{
		// Clearing connected first stops the reader loop before the socket closes under it; the
		// looper quit also triggers a disconnect from its own thread.
		stopReader();
		stopLooper();
		disconnect();
	}

	/**
	 * Null or empty text is not sent; the D to N variants below apply the same check.
	 */
	public boolean sendIfNonEmpty(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(text);
		}
	}

	public boolean sendIfNonEmptyD(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(text);
		}
	}

	public boolean sendIfNonEmptyE(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(text);
		}
	}

	public boolean sendIfNonEmptyF(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(text);
		}
	}

	public boolean sendIfNonEmptyG(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(text);
		}
	}

	public boolean sendIfNonEmptyH(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(text);
		}
	}

	public boolean sendIfNonEmptyI(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(text);
		}
	}

	public boolean sendIfNonEmptyJ(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(text);
		}
	}

	public boolean sendIfNonEmptyK(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(text);
		}
	}

	public boolean sendIfNonEmptyL(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(text);
		}
	}

	public boolean sendIfNonEmptyM(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(text);
		}
	}

	/**
	 * Same check and send as sendIfNonEmpty.
	 */
	public boolean sendIfNonEmptyN(String text)
	{
		if (text == null || text.length() == 0)
		{
			return false;
		}
		else
		{
			return sendCommand(text);
		}
	}
}
