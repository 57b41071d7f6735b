/*
 * Answers one /play connection for LocalProxyServer by writing the URL UrlMapper holds for the
 * key, or "error", then holds the socket open for three seconds before closing it. Any failure
 * closes the socket at once.
 */
package com.solraren.video;

import java.io.PrintWriter;
import java.net.Socket;

public class ProxyRequestHandler extends Thread {
	
	final LocalProxyServer server;
	Socket socket = null;
	String key = null;
	
	public ProxyRequestHandler(LocalProxyServer server, Socket socket, String key) {
		super();
		this.server = server;
		this.socket = socket;
		this.key = key;
	}

	@Override
	public void run() {
		
		try {
			String text = "error";
			String separateUrl = UrlMapper.get(this.key);
			if (separateUrl != null) {
				text = separateUrl;
			}
			PrintWriter out = new PrintWriter(this.socket.getOutputStream(), true);
			server.writeResponse(out, text);
			out.flush();
			this.socket.getOutputStream().flush();
			Thread.sleep(3000);
			out.close();
			this.socket.getOutputStream().close();
			server.closeSocket(socket);
		} catch (Exception ex) {
			server.closeSocket(socket);
		}
	}
}
