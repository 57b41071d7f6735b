/*
 * Serves one /play connection on its own thread. It looks up the source URL by index, resolves its
 * redirects, lets the listener rewrite it, checks that it is reachable and answers with a 302 to
 * the result.
 */
package com.solraren.video;

import java.io.PrintWriter;
import java.net.Socket;

public class StreamHandler extends Thread {

  final ProxyServer server;
  Socket socket = null;
  int index = 0;
  
  public StreamHandler(ProxyServer server, Socket clientSocket, int index) {
    super();
    this.server = server;
    this.socket = clientSocket;
    this.index = index;
  }

  @Override
  public void run() {

    try{

      // An out-of-range index writes nothing; finally still closes the socket.
      if(index >= 0 && index < server.sourceUrls.size()){

        String url = server.sourceUrls.get(index);

        url = server.resolveFinalUrl(url);

        if(server.listener != null){
          url = server.listener.resolveUrl(url);
        }

        // On failure with a listener, falls back to the listener's rewrite of the unresolved
        // source URL; without a listener the unreachable URL is still sent.
        if(!server.isUrlReachable(url)){
          if(server.listener != null){
            server.listener.onUrlFailed();
            url = server.sourceUrls.get(index);
            if (server.listener != null) {
              url = server.listener.resolveUrl(url);
            }
          }
        }

        PrintWriter pWriter = new PrintWriter(socket.getOutputStream(), true);
        server.sendRedirect(pWriter, url);

        pWriter.flush();
        socket.getOutputStream().flush();

        // Keeps the connection open for three seconds after the redirect is flushed, then closes
        // it.
        Thread.currentThread().sleep(3000);

        pWriter.close();
        socket.getOutputStream().close();
        server.closeSocket(socket);
      }
    }catch(Exception e){

    }finally{
      try{
        socket.close();
      }catch(Exception ignored){
      }
    }
  }

}
