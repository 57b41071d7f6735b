/*
 * Singleton loopback HTTP server that answers /play?key=... requests with the URL UrlMapper holds
 * for that key. On first use, getInstance binds a port and starts the accept loop. run reads only
 * the request line, extracts the path, and hands each /play connection to a ProxyRequestHandler
 * thread while closing every other connection. buildPlayUrl builds the local address a player
 * should open, using whatever port the bind finally got.
 */
package com.solraren.video;

import android.util.Log;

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

public class LocalProxyServer extends Thread{


    private static LocalProxyServer instance = null;
    
    private final String tag = "test";
	private final int basePort = 7891;
	/**
	 * Charset used both to decode request lines and to URL-decode the path. Callers can change it
	 * because it is public.
	 */
	public String charset = "GBK";
	
	/**
	 * Next port to try. bindServerSocket advances it by one per attempt, starting from 7891.
	 */
	private int port = 7891;

	private ServerSocket serverSocket;
	
	private LocalProxyServer()
	{
    	this.bindServerSocket();
		this.start();
	}
	
	public static LocalProxyServer getInstance()
	{
		if(instance==null)
		{
			instance = new LocalProxyServer();
		}
		return instance;
	}

    /**
     * With max 0, reads bytes up to and including the first newline and throws EOFException if the
     * stream ends first; otherwise it reads exactly max bytes. The bytes are decoded with charset,
     * or as UTF-8 when the text starts with "Referer".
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
	 * Returns the text after the first "param=" up to the next '&' or the end, or null when it is
	 * absent. For example, "/play?key=ab&f=t.m3u8" with "key" gives "ab".
	 */
	private String getParam(String str,String param)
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
	 * Writes a fixed 200 header block and then content as the body.
	 */
	void writeResponse(PrintWriter out, String content) {
	    out.println("HTTP/1.1 200 OK");
	    out.println("Server: QWS");
	    out.println("Content-Type: application/octet-stream");
	    out.println("Content-Length: " + content.length());
	    out.println("Connection: keep-alive");
	    out.println("Cache-Control: no-cache");
	    out.println("Access-Control-Allow-Credentials: true");
	    out.println();
	    out.println(content);
	}
	
	private void bindServerSocket() {
		// Tries up to ten consecutive ports. The ServerSocket constructor either returns a socket
		// or throws, so the first success ends the loop. If all ten fail, serverSocket is left as
		// it was.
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
	
	public String buildPlayUrl(String videoId) {
		
		// The path this builds is exactly what run later extracts and matches on "/play".
		return new String("http://127.0.0.1:" + serverSocket.getLocalPort() + "/play?key="+videoId+"&f=t.m3u8");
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
	
	public void run() {
		
		while (true) {
			try {
				while (true) {
					Socket socket = this.serverSocket.accept();
					if (socket == null) {
						continue;
					}
					try {
						String request = readRequest(socket.getInputStream(), 0);
						Log.i(tag, request);
						// For "GET /play?key=ab&f=t.m3u8 HTTP/1.1", the path starts at the first
						// '/', and the last '/' (in "HTTP/") minus 5 lands on the space before
						// "HTTP". The path is therefore "/play?key=ab&f=t.m3u8".
						String path = request.substring(request.indexOf('/'), request.lastIndexOf('/') - 5);
						path = URLDecoder.decode(path, charset);
						new StringTokenizer(request).nextElement().toString();
						
						if (path.startsWith("/play")) {
							String key = this.getParam(path, "key");
							new ProxyRequestHandler(this, socket, key).start();
						} else {
							closeSocket(socket);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						closeSocket(socket);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Only a missing or closed socket triggers a rebind; other errors just resume
				// accepting.
				if (this.serverSocket == null || this.serverSocket.isClosed()) {
					this.bindServerSocket();
				}
			}
		}
	}
}
