/*
 * Singleton loopback HTTP server for live playback with time shift. Each accepted connection goes
 * to a PlayRequestHandler thread, which parses the request with readPath and getParam and reads
 * from the single PlaylistFetcher held in currentSession. Handlers lock on the server object when
 * they replace currentSession, so one video is fetched at a time. setForcedUrl supplies an
 * override that is passed to new sessions, and stopCurrentSession cancels the active one. Binding,
 * port stepping and rebinding work as in LocalProxyServer, starting from port 7892.
 */
package com.solraren.video;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PlayProxyServer extends Thread{


    private static PlayProxyServer instance = null;
    
    private final String tag = "mmmmmmtest";
	private final int basePort = 7892;
	public String charset = "GBK";
	
	/**
	 * Read by handlers only when they create a session; null means no override.
	 */
	String forcedUrl = null;
	/**
	 * Shared by all handler threads. Handlers replace it inside synchronized(server) and reuse it
	 * while the key matches.
	 */
	PlaylistFetcher currentSession = null;
	
	private int port = 7892;

	private ServerSocket serverSocket;
	
	private PlayProxyServer()
	{
    	this.bindServerSocket();
		this.start();
	}
	
	public static PlayProxyServer getInstance()
	{
		if(instance==null)
		{
			instance = new PlayProxyServer();
		}
		return instance;
	}

    /**
     * With max 0, reads one line including its newline and throws EOFException at end of stream.
     * The bytes are decoded with charset, or as UTF-8 for a "Referer" line.
     */
    private String readRequest(InputStream is,int max) throws IOException {
    	
    	List<Byte> list = new ArrayList<Byte>();
    	byte [] b=null;

    	if(max!=0){
    		
    		int count = 0;
    		
            do {
            	int kb = is.read();
            	list.add((byte) kb);
                ++count;
            } while (count < max);
    	}
    	else
    	{
    		int cc ;
            do {
            	cc = is.read();
            	if (cc < 0) {
            		throw new java.io.EOFException();
            	}
                list.add((byte) cc);
            } while (cc != '\n');
    	}
    	
    	b = new byte[list.size()];
    	
    	for(int i=0;i<list.size();i++)
    	{
    		b[i]=list.get(i);
    	}
    	
    	list.clear();
    	
        String str = new String(b,charset);
        if (str.startsWith("Referer")) {
        	str = new String(b,"UTF-8");
        }

        return str;
    }
	
	/**
	 * Unlike the LocalProxyServer version, this writes the body with print, so no line terminator
	 * follows it.
	 */
	void writeResponse(PrintWriter out, String content) {
	    out.println("HTTP/1.1 200 OK");
	    out.println("Server: QWS");
	    out.println("Content-Type: application/octet-stream");
	    out.println("Content-Length: " + content.length());
	    out.println("Connection: keep-alive");
	    out.println("Cache-Control: no-cache");
	    out.println("Accept-Ranges: bytes");
	    out.println("Access-Control-Allow-Credentials: true");
	    out.println();
	    out.print(content);
	}
	
	/**
	 * Returns the value after the first "param=" up to '&' or the end, or null when it is absent.
	 */
	final String getParam(String str,String param)
	{
		String key = param+"=";
		String value = null;
		if(str.contains(key))
		{
			int index = str.indexOf(key);
			value = str.substring(index+key.length());
			if(value.contains("&"))
			{
				value = value.substring(0,value.indexOf("&"));
			}
		}
		return value;
	}
	
	/**
	 * Returns "" when the first line has no '/' or is neither GET nor POST, and returns null when
	 * reading or parsing throws, for example at end of stream. "GET /play?key=ab&back=60&f=t.m3u8
	 * HTTP/1.1" gives "/play?key=ab&back=60&f=t.m3u8".
	 */
	final String readPath(Socket socket) {
		
		String path = null;
		try {
			
			String request = readRequest(socket.getInputStream(), 0);
			if (!request.contains("/")) {
				return "";
			}
			if (!request.startsWith("GET") && !request.startsWith("POST")) {
				return "";
			}
			
			path = request.substring(request.indexOf('/'), request.lastIndexOf('/') - 5);
			path = URLDecoder.decode(path, charset);
			new StringTokenizer(request).nextElement().toString();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return path;
	}
	
	private void bindServerSocket() {
		// Tries up to ten consecutive ports from the current port; the first successful bind ends
		// the loop.
		for (int i = 0; i < 10; i++) {
			try {
				this.serverSocket = new ServerSocket(this.port++, 50, InetAddress.getByName("127.0.0.1"));
				if (this.serverSocket != null) {
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public String buildPlayUrl(String videoId, String timeBack) {
		
		// timeBack is passed along as text. PlayRequestHandler parses it as a long and falls back
		// to 180 when it is missing or malformed.
		return new String("http://127.0.0.1:" + serverSocket.getLocalPort() + "/play?key="+videoId+"&back="+timeBack+"&f=t.m3u8");
	}
	
	public void setForcedUrl(String url) {
		// Null or empty clears the override, so later sessions get none.
		if (url != null && url.length() > 0) {
			this.forcedUrl = url;
		} else {
			this.forcedUrl = null;
		}
	}
	
	void closeSocket(Socket socket)
	{
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(socket + "\u79bb\u5f00\u4e86HTTP\u670d\u52a1\u5668");
	}
	
	/**
	 * Cancel errors are ignored and the field is cleared either way, so the next /play request
	 * starts a new session.
	 */
	public void stopCurrentSession() {
		if (this.currentSession != null) 
		{
			try {
				this.currentSession.cancel();
			} catch (Exception ex) {
				
			}
			this.currentSession = null;
		}
	}
	
	public void run() {

		while (true) {
			try {
				while (true) {
					Socket socket = this.serverSocket.accept();
					if (socket == null) {
						continue;
					}

					try {
						// Nothing is read here; the handler thread reads the request, so accepting
						// continues while the handler waits on its client.
						new PlayRequestHandler(this, socket).start();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (this.serverSocket == null || this.serverSocket.isClosed()) {
					this.bindServerSocket();
				}
			}
		}	
	}
}
