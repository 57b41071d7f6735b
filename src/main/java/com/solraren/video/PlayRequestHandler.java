/*
 * Serves one /play connection for PlayProxyServer. It reads the path and parses key and back.
 * Under the server's lock it reuses the current PlaylistFetcher when the key matches, or cancels
 * it and starts a new one otherwise. It then waits for a playlist with takePlaylist and writes it,
 * or "error", as the body. The while loop runs at most once; its breaks only skip to the response
 * step.
 */
package com.solraren.video;

import java.io.PrintWriter;
import java.net.Socket;

public class PlayRequestHandler extends Thread {
	
	final PlayProxyServer server;
	Socket socket = null;
	
	public PlayRequestHandler(PlayProxyServer server, Socket socket) {
		super();
		this.server = server;
		this.socket = socket;
	}

	@Override
	public void run() {
		
		try {

			String key;
			String back;

			PlaylistFetcher playlistFetcher = null;
			while (true) {
				String path = server.readPath(this.socket);
				if (path == null) {
					break;
				}
				if (!path.startsWith("/play")) {
					break;
				}
				key = server.getParam(path, "key");
				back = server.getParam(path, "back");

				// The default of 180 is kept when back is missing or is not a valid long.
				long timeBack = 180;
				if (back != null) {
					try {
						timeBack = Long.parseLong(back);
					} catch (Exception ex) {

					}
				}
				synchronized (this.server) {
					if (this.server.currentSession == null) {
						this.server.currentSession = new PlaylistFetcher(key, timeBack, this.server.forcedUrl);
					} else {
						// A matching key reuses the running session even if back or forcedUrl
						// changed after it started.
						if (!this.server.currentSession.getVideoId().equals(key)) {
							this.server.currentSession.cancel();
							this.server.currentSession = new PlaylistFetcher(key, timeBack, this.server.forcedUrl);
						}
					}
					playlistFetcher = this.server.currentSession;
				}
				break;
			}
			if (playlistFetcher != null) {
				
				// A null result makes the client receive the body "error".
				String separateUrl = playlistFetcher.takePlaylist(3, 60000);
				String text = "error";
				if (separateUrl != null) {
					text = separateUrl;
				}
				PrintWriter out = new PrintWriter(this.socket.getOutputStream(), true);
				server.writeResponse(out, text);
				out.flush();
				this.socket.getOutputStream().flush();
				out.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Cleanup runs after success or failure. A null or non-play path skips straight here
		// without writing a response.
		try {
			this.socket.getOutputStream().close();
		} catch (Exception ex) {
			
		}
		try {
			this.server.closeSocket(socket);
		} catch (Exception ex) {
			
		}
	}
}
