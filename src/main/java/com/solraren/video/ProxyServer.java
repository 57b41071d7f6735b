/*
 * Runs a local HTTP redirect server for video playback. getInstance creates one instance, which
 * binds a ServerSocket and starts its own accept thread. buildPlaylist turns source URLs into
 * local /play?index=i addresses and stores the sources by position. Each /play request goes to a
 * StreamHandler thread, which uses resolveFinalUrl and isUrlReachable here and answers through
 * sendRedirect. The class is its own RedirectHandler and refuses automatic redirects, so
 * getRedirectLocation can read 301 and 302 responses itself.
 */
package com.solraren.video;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class ProxyServer extends Thread implements RedirectHandler{

  private static ProxyServer instance = null;

  private ServerSocket serverSocket;
  private final int basePort = 7890;
  /**
   * Next port to try; bindServerSocket advances it on every attempt, whether or not the attempt
   * succeeds.
   */
  private int currentPort = basePort;

  /**
   * Used to decode request lines and to URL-decode the request path.
   */
  public String charset = "GBK";

  /**
   * Index i of the playlist from buildPlaylist maps to element i here; StreamHandler threads read
   * it.
   */
  List<String> sourceUrls = new ArrayList<String>();

  ResolverListener listener = null;

  private ProxyServer() {
    bindServerSocket();
    start();
  }

  public static ProxyServer getInstance() {
    if(instance == null) {
      instance = new ProxyServer();
    }
    return instance;
  }

  private String readRequestLine(InputStream input, int maxLength)
      throws IOException {
    List<Byte> data = new ArrayList<Byte>();
    byte temp;
    int read;
    // With a limit, reads that many bytes or until end of stream; with 0, reads through the first
    // '\n', which is kept.
    if (maxLength != 0) {
      int i = 0;
      do {
        read = input.read();
        if (read == -1) {
          break;
        }
        temp = (byte) read;
        data.add(temp);
      } while (++i < maxLength);
    } else {
      do {
        read = input.read();
        if (read == -1) {
          break;
        }
        temp = (byte) read;
        data.add(temp);
      } while (temp != '\n');
    }

    byte[] requestBuf = new byte[data.size()];

    for (int i = 0; i < data.size(); i++) {
      requestBuf[i] = data.get(i);
    }

    data.clear();

    // A Referer header line is decoded a second time as UTF-8.
    String result = new String(requestBuf, charset);
    if(result.startsWith("Referer")){
      result = new String(requestBuf, "UTF-8");
    }
    return result;
  }

  /**
   * Matches "param=" anywhere in the text and takes the value up to the next '&' or the end:
   * "/play?index=3&duration=01:20" with "index" gives "3"; no match gives null.
   */
  private String getQueryParam(String request, String param) {
    String target = param + "=";

    String result = null;
    if (request.contains(target)) {
      int pos = request.indexOf(target);
      int start = pos + target.length();
      result = request.substring(start);
      if (result.contains("&")) {
        pos = result.indexOf("&");
        result = result.substring(0, pos);
      }
    }

    return result;
  }

  /**
   * A 302 with no body, the target in Location and Connection: close; the final println ends the
   * headers.
   */
  void sendRedirect(PrintWriter pWriter, String url) {

    pWriter.println("HTTP/1.1 302 Found");
    pWriter.println("Expires:-1");
    pWriter.println("Cache-Control: private, max-age=0");
    pWriter.println("Pragma: no-cache");
    pWriter.println("Location:" + url);
    pWriter.println("Content-Type:text/html");
    pWriter.println("Content-Length: 0");
    pWriter.println("Connection: close");
    pWriter.println();

  }

  private void bindServerSocket() {

    // Tries ten consecutive ports, 7890 to 7899 on the first call. Because currentPort keeps
    // counting, a rebind after success on 7890 starts at 7891. If every attempt fails,
    // serverSocket keeps its previous value.
    for (int i = 0; i < 10; i++) {
      try {
        serverSocket = new ServerSocket(currentPort++);
        if (serverSocket != null) {
          break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * True only when a GET returns 200 within the 8 s connect and read timeouts; any exception gives
   * false, and the connection manager is shut down each time.
   */
  final boolean isUrlReachable(String url) {

    final int TIME_OUT = 8000;
    boolean result = false;

    HttpParams httpParams = new BasicHttpParams();

    HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
    HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);

    HttpClient httpClient = new DefaultHttpClient(httpParams);
    HttpGet httpGet = new HttpGet(url);

    try {
      HttpResponse httpResponse = httpClient.execute(httpGet);
      int code = httpResponse.getStatusLine().getStatusCode();

      if (code == HttpStatus.SC_OK) {
        result = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      httpClient.getConnectionManager().shutdown();
    }

    return result;
  }

  private String getRedirectLocation(String url){

    String result = null;

    // Null, empty and path-only URLs have no host to request, so they give null.
    if(url == null ||
        url.length() <= 0 ||
        url.startsWith("/")){
      url = null;
      return url;
    }

    HttpParams httpParams = new BasicHttpParams();

    HttpConnectionParams.setConnectionTimeout(httpParams, 3000);

    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
    // With this object as handler, 301 and 302 come back as responses instead of being followed.
    httpClient.setRedirectHandler(this);
    HttpGet httpGet = new HttpGet(url);

    try {
      HttpResponse httpResponse = httpClient.execute(httpGet);

      if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
        if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY || 
            httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
          Header[] header = httpResponse.getHeaders("location");
          if(header.length > 0){              
            result = new URI(url).resolve(header[0].getValue()).toString();
          }
        }
      }
    } catch (Exception e) {

    } finally {
      httpClient.getConnectionManager().shutdown();
    }
    return result;
  }

  protected String resolveFinalUrl(String url){

    String temp;
    List<String> visited = new ArrayList<String>();

    // Follows one hop at a time until a URL gives no redirect or points back to one already seen;
    // A→B→A stops at B.
    while(true){
      visited.add(url);
      temp = getRedirectLocation(url);
      if(temp != null && temp.length() > 0 && !visited.contains(temp)){
        url = temp;
      }else{
        return url;
      }
    }

  }

  /**
   * @param urlList
   * 视频的url列表
   * duration字段可放在url参数中，如：http://video.example/v.mp4&duration=mm:ss
   * 
   * @return playlist
   * 指向本地代理的播放地址，若原url带有duration则附加在地址末尾
   * 
   */
  public List<String> buildPlaylist(List<String> urlList) {

    List<String> result = new ArrayList<String>();

    String item;
    String duration;

    // Replaces the previous list, so earlier local indexes now point at the new sources.
    sourceUrls.clear();

    for (int i = 0; i < urlList.size(); i++) {
      item = new String("http://127.0.0.1:" + serverSocket.getLocalPort() + "/play?index=" + i);

      duration = getQueryParam(urlList.get(i), "duration");

      if(urlList.get(i).endsWith("&duration=" + duration)){
        sourceUrls.add(urlList.get(i).substring(0, urlList.get(i).lastIndexOf("&duration=" + duration)));
      }else{
        sourceUrls.add(urlList.get(i));
      }

      if (duration != null && duration.length() > 0) {
        item += "&duration=" + duration;
      }

      result.add(item);
    }
    return result;
  }

  public void setListener(ResolverListener l) {
    listener = l;
  }

  @Override
  public void run() {

    Socket socket;

    int index;

    while (true) {
      try {
        // Blocks until a connection arrives; each socket is either passed to a StreamHandler,
        // which then owns it, or closed here.
        socket = serverSocket.accept();
        if (socket != null) {

          try {

            String tempRequest = readRequestLine(socket.getInputStream(), 0);

            // In "GET /play?index=0 HTTP/1.1" the last '/' belongs to "HTTP/1.1"; stepping back 5
            // drops " HTTP", which leaves "/play?index=0".
            String request = tempRequest.substring(
                tempRequest.indexOf('/'), tempRequest.lastIndexOf('/') - 5);

            request = URLDecoder.decode(request, charset);

            new StringTokenizer(tempRequest).nextElement().toString();

            if (request.startsWith("/play")) {
              // A missing or non-numeric index throws, and the catch below closes the socket.
              index = Integer.parseInt(getQueryParam(request, "index"));

              StreamHandler _handler = new StreamHandler(this, socket, index);
              _handler.start();
            } else {
              closeSocket(socket);
            }
          } catch (Exception e) {

            e.printStackTrace();
            closeSocket(socket);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        // accept fails on a null or closed socket, so the socket is rebound here before the loop
        // retries.
        if (serverSocket == null || serverSocket.isClosed()) {
          bindServerSocket();
        }
      }
    }
  }
  
  public URI getLocationURI(HttpResponse response, HttpContext context) {
    return null;
  }

  /**
   * Always refuses, so a client using this handler follows no redirects and does not use
   * getLocationURI.
   */
  public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
    return false;
  }

  void closeSocket(Socket socket) {
    try {
      socket.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    System.out.println(socket + "离开了HTTP服务器");
  }
}
