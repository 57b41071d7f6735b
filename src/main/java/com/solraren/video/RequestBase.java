/*
 * Base for classes that turn a page address into playable video addresses: it fetches pages and
 * form posts over HTTP (plain, gzip, cookie, mobile and jsoup variants), follows redirects one hop
 * at a time, and pulls values out of raw text with small string helpers. Per-instance state (url,
 * urls, ready, mode, availableModes, headers, fromCache) is filled either by loadFromCache or by
 * subclass code that calls selectMode. Once ready, checkReadyFor may collapse a multi-slice list
 * into one local file address when the static media flag is set. The add*Prefix helpers tag
 * addresses only when that same flag is set and the SDK is 15 or higher.
 */
package com.solraren.video;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own RedirectHandler so the HttpClient in resolveRedirect returns 301/302 responses
 * instead of following them.
 */
public abstract class RequestBase implements RedirectHandler {

	/**
	 * Static, so one value is shared by every instance; it gates onUrlFailed and the player
	 * prefixes.
	 */
	private static boolean mediaEnabled = false;
	protected final String userAgent = "Mozilla/5.0 (Windows NT 6.1; rv:8.0) Gecko/20100101 Firefox/8.0";
	protected final String accept = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";
	protected final String acceptLanguage = "zh-cn,zh;q=0.5";
	protected final String acceptCharset = "GB2312,utf-8;q=0.7,*;q=0.7";
	protected final String acceptEncoding = "gzip, deflate";
	protected final String connection = "keep-alive";
	protected String url = "";
	protected List<String> urls = new ArrayList<String>();
	protected boolean ready = false;
	protected String content = "";
	protected Context context;
	private String serverUrl = "";
	private String specialFilePath = "";
	private boolean done = false;
	/**
	 * Definition chosen so far, one of the bit values 1, 2 or 4 tested in selectMode;
	 * loadFromCache sets it to 0 on a miss.
	 */
	protected int mode = 4;
	/**
	 * Bitmask of definitions on offer (1, 2, 4 or a sum of them); 0 means none are known, which
	 * selectMode maps to mode 1.
	 */
	protected int availableModes = 0;
	/**
	 * Extra request headers, applied by subclasses and exported by serializeHeaders; setUrl leaves
	 * them alone, only reset clears them.
	 */
	protected Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Copied from the chosen cache entry's cacheable flag; stays false whenever loadFromCache
	 * finds no usable urls.
	 */
	protected boolean fromCache = false;
	
	/**
	 * Returns the body only for status 200, with each line ending in "\n"; any other status or
	 * exception gives null, and proxy_port is not read.
	 */
	public static String downloadPage(String link, int proxy_port) {
		try {
			URL url = new URL(link);
			HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
			httpurlconnection.setConnectTimeout(20000);
			httpurlconnection.setReadTimeout(20000);
			httpurlconnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko)");
			httpurlconnection.setRequestProperty("contentType", "UTF-8");
			httpurlconnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			if (200 == httpurlconnection.getResponseCode()) {
				try {
					List<String> headers = httpurlconnection.getHeaderFields().get("Content-Encoding");
					// When the Content-Encoding header is absent the list is null, the exception
					// is caught and printed, and control falls through to the uncompressed read
					// below.
					if (headers.toString().contains("gzip")) {
						GZIPInputStream is = new GZIPInputStream(httpurlconnection.getInputStream());
						InputStreamReader isr = new InputStreamReader(is, "UTF-8");
						StringBuilder sb = new StringBuilder();
						BufferedReader br = new BufferedReader(isr);
						String temp = br.readLine();
						while (temp != null) {
							sb.append(temp + "\n");
							temp = br.readLine();
						}
						br.close();
						isr.close();
						is.close();
						httpurlconnection.disconnect();
						httpurlconnection = null;
						return sb.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Uncompressed path, decoded as UTF-8; a read error mid-stream disconnects and
				// returns null rather than the partial text.
				StringBuilder stringbuilder = new StringBuilder();
				InputStreamReader inputstreamreader = new InputStreamReader(httpurlconnection.getInputStream(), "UTF-8");
				BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
				try {
					String s = bufferedreader.readLine();
					while (null != s) {
						stringbuilder.append(s + "\n");
						s = bufferedreader.readLine();
					}
				} catch (Exception ex) {
					httpurlconnection.disconnect();
					return null;
				}
				bufferedreader.close();
				inputstreamreader.close();
				httpurlconnection.disconnect();
				return stringbuilder.toString();
			} else {
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same flow as downloadPage, but a null usrAgent sends no User-Agent header, so the
	 * connection's default value is used.
	 */
	public static String downloadPageWithAgent(String link, int proxy_port, String usrAgent) {
		try {
			URL url = new URL(link);
			HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
			httpurlconnection.setConnectTimeout(20000);
			httpurlconnection.setReadTimeout(20000);
			if (usrAgent != null) {
				httpurlconnection.setRequestProperty("User-Agent", usrAgent);
			}
			httpurlconnection.setRequestProperty("contentType", "UTF-8");
			httpurlconnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			if (200 == httpurlconnection.getResponseCode()) {
				try {
					List<String> headers = httpurlconnection.getHeaderFields().get("Content-Encoding");
					if (headers.toString().contains("gzip")) {
						GZIPInputStream is = new GZIPInputStream(httpurlconnection.getInputStream());
						InputStreamReader isr = new InputStreamReader(is, "UTF-8");
						StringBuilder sb = new StringBuilder();
						BufferedReader br = new BufferedReader(isr);
						String temp = br.readLine();
						while (temp != null) {
							sb.append(temp + "\n");
							temp = br.readLine();
						}
						br.close();
						isr.close();
						is.close();
						httpurlconnection.disconnect();
						httpurlconnection = null;
						return sb.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				StringBuilder stringbuilder = new StringBuilder();
				InputStreamReader inputstreamreader = new InputStreamReader(httpurlconnection.getInputStream(), "UTF-8");
				BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
				try {
					String s = bufferedreader.readLine();
					while (null != s) {
						stringbuilder.append(s + "\n");
						s = bufferedreader.readLine();
					}
				} catch (Exception ex) {
					httpurlconnection.disconnect();
					return null;
				}
				bufferedreader.close();
				inputstreamreader.close();
				httpurlconnection.disconnect();
				return stringbuilder.toString();
			} else {
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public static String downloadPageUtf8(String link, int proxy_port) {
		return downloadPageWithCharset(link, proxy_port, "UTF-8");
	}
	
	/**
	 * Unlike the two methods above, it checks the encoding list for null before using it and
	 * returns null on any gzip read error instead of retrying uncompressed.
	 */
	public static String downloadPageWithCharset(String link, int proxy_port, String charset) {
		try {
			URL url = new URL(link);
			HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
			httpurlconnection.setConnectTimeout(20000);
			httpurlconnection.setReadTimeout(20000);
			httpurlconnection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
			if (200 == httpurlconnection.getResponseCode()) {
				try {
					List<String> headers = httpurlconnection.getHeaderFields().get("Content-Encoding");
					if (headers != null && headers.toString().contains("gzip")) {
						GZIPInputStream is = new GZIPInputStream(httpurlconnection.getInputStream());
						InputStreamReader isr = new InputStreamReader(is, charset);
						StringBuilder sb = new StringBuilder();
						BufferedReader br = new BufferedReader(isr);
						String temp = br.readLine();
						while (temp != null) {
							sb.append(temp + "\n");
							temp = br.readLine();
						}
						br.close();
						isr.close();
						is.close();
						httpurlconnection.disconnect();
						httpurlconnection = null;
						return sb.toString();
					}
				} catch (Exception e) {
					httpurlconnection.disconnect();
					return null;
				}
				
				StringBuilder stringbuilder = new StringBuilder();
				InputStreamReader inputstreamreader = new InputStreamReader(httpurlconnection.getInputStream(), charset);
				BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
				try {
					String s = bufferedreader.readLine();
					while (null != s) {
						// Lines are joined with no separator here, while the gzip branch above
						// keeps "\n", so the two paths give different text for the same page.
						stringbuilder.append(s);
						s = bufferedreader.readLine();
					}
				} finally {
					bufferedreader.close();
					inputstreamreader.close();
					httpurlconnection.disconnect();
				}
				return stringbuilder.toString();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			System.out.println((new StringBuilder("Download Link File Error : ")).append(exception.getMessage()).append("[").append(link).append("]").toString());
		}
		return null;
	}
	
	private String resolveRedirect(String location, Map<String, String> headers) {
		String respUrl = null;
		// Only non-empty locations not starting with "/" are requested; a relative location header
		// is resolved against the requested address. A null result (status 200, other status, no
		// location header or any error) stops resolveFinalUrl.
		if (location != null && location.length() > 0 && !location.startsWith("/")) {
			BasicHttpParams parameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(parameters,3000);
			DefaultHttpClient httpclient = new DefaultHttpClient(parameters);
			// Because isRedirectRequested returns false, the 301/302 status reaches the checks
			// below instead of being followed inside execute.
			httpclient.setRedirectHandler(this);
			HttpGet httppost = new HttpGet(location);			
			if (headers != null && headers.size() > 0) {
				for (String key : headers.keySet()) {
					httppost.addHeader(key, headers.get(key));
				}
			}
			try {			
				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == 200) {
				} else if (response.getStatusLine().getStatusCode() == 301 || response.getStatusLine().getStatusCode() == 302) {
					Header[] hh = response.getHeaders("location");
					if (hh.length > 0) {
						respUrl = new URI(location).resolve(hh[0].getValue()).toString();
					}
				} else {
				}
			} catch (Exception exception) {
				Log.e("RequestBase","Download Link File Error : " + exception.getMessage());
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return respUrl;
	}
	
	/**
	 * Removes the first "key=value" pair and its trailing "&", then trims a dangling "&" or "?":
	 * "a?duration=5&size=9" minus duration gives "a?size=9", and minus size after that gives "a".
	 */
	private String removeQueryParam(String key, String s) {
		try {
			key = key + "=";
			if (s.contains(key)) {
				String temp = s.substring(s.indexOf(key));
				if (temp.contains("&")) {
					temp = temp.substring(0, temp.indexOf("&"));
				}
				// Takes the "&" with the pair only when one follows it, so a middle pair leaves a
				// single "&" between its neighbours.
				if (s.contains(temp + "&")) {
					temp = temp + "&";
				}
				String a = s.substring(0, s.indexOf(temp));
				String b = s.substring(s.indexOf(temp) + temp.length());
				if (b.length() > 0) {
					a += b;
				}
				if (a.endsWith("&")) {
					a = a.substring(0, a.length() - 1);
				}
				if (a.endsWith("?")) {
					a = a.substring(0, a.length() - 1);
				}
				s = a;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Sends a mobile User-Agent with keep-alive; the charset decodes both branches, and as in
	 * downloadPageWithCharset only the gzip branch keeps line breaks.
	 */
	public static String downloadMobilePage(String link, int proxy_port, String charset) {
		HttpURLConnection httpurlconnection = null;
		try {
			URL url = new URL(link);
			httpurlconnection = (HttpURLConnection)url.openConnection();
			httpurlconnection.setConnectTimeout(20000);
			httpurlconnection.setReadTimeout(20000);
			httpurlconnection.setRequestProperty("User-Agent","Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");
			httpurlconnection.setRequestProperty("Connection","Keep-Alive");
			if (200 == httpurlconnection.getResponseCode()) {
				try {
					List<String> headers = httpurlconnection.getHeaderFields().get("Content-Encoding");
					if (headers != null && headers.toString().contains("gzip")) {
						GZIPInputStream is = new GZIPInputStream(httpurlconnection.getInputStream());
						InputStreamReader isr = new InputStreamReader(is, charset);
						StringBuilder sb = new StringBuilder();
						BufferedReader br = new BufferedReader(isr);
						String temp = br.readLine();
						while (temp != null) {
							sb.append(temp + "\n");
							temp = br.readLine();
						}
						br.close();
						isr.close();
						is.close();
						httpurlconnection.disconnect();
						httpurlconnection = null;
						return sb.toString();
					}
				} catch (Exception e) {
					httpurlconnection.disconnect();
					return null;
				}
				
				StringBuilder stringbuilder = new StringBuilder();
				InputStreamReader inputstreamreader = new InputStreamReader(httpurlconnection.getInputStream(), charset);
				BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
				try {
					String s = bufferedreader.readLine();
					while (null != s) {
						stringbuilder.append(s);
						s = bufferedreader.readLine();
					}
				} finally {
					bufferedreader.close();
					inputstreamreader.close();
					httpurlconnection.disconnect();
				}
				return stringbuilder.toString();
			}else {
				return null;
			}
		}catch(Exception exception) {
			exception.printStackTrace();
			System.out.println((new StringBuilder("Download Link File Error : ")).append(exception.getMessage()).append("[").append(link).append("]").toString());
		}
		return null;
	}
	
	public static void resetMediaEnabled() {
		mediaEnabled = false;
	}
	
	// Writes the slice list (url, duration, size) to the special file and replaces the urls with the file's address
	private boolean onUrlFailed() {
		StringBuilder sb = new StringBuilder();
		int count = getUrls().size();
		// Slice mode needs at least two urls and a first url that carries "duration="; any other
		// list is left as is and only the done flag is set.
		if (count >= 2 && getUrls().get(0).contains("duration=")) {
			initSpecialFile();
			int index = 0;
			String s0 = "num:" + count + "\n";
			sb.append(s0);
			index += s0.length();
			for (int i = 0; i < count; i++) {
				String url = getUrl(i);
				String value = getQueryParam("duration", url);
				String size = getQueryParam("size", url);
				String base = removeQueryParam("duration", url);
				base = removeQueryParam("size", base);
				// For "h/a?duration=5&size=9" and "h/b?duration=7" the file holds "num:2",
				// "url:h/a", "duration:5&size:9", "url:h/b", "duration:7", one per line.
				String s1 = "url:" + base + "\n";
				String s2 = null;
				if (size != null && size.length() > 0) {
					s2 = "duration:" + value + "&size:" + size + "\n";
				} else {
					s2 = "duration:" + value + "\n";
				}
				sb.append(s1);
				index += s1.length();
				sb.append(s2);
				index += s2.length();
			}
			try {
				FileWriter fwriter;
				fwriter = new FileWriter(specialFilePath);
				int len = sb.toString().length();
				try {
					fwriter.write(sb.toString().toCharArray(), 0, len);
				} finally {
					fwriter.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				ready = false;
				return false;
			}
			// On success the whole slice list is replaced by the one server address built by
			// initSpecialFile.
			urls.clear();
			urls.add(serverUrl);
			return true;
		} else {
			done = true;
			return true;
		}
	}
	
	/**
	 * Must run before the file is written, since it sets both the path written to and the address
	 * that replaces the urls.
	 */
	private void initSpecialFile() {
		specialFilePath = "/var/slice_special_file";
		serverUrl = "http://local.example" + specialFilePath;		
	}
	
	public int getAvailableModes() {
		return availableModes;
	}
	
	/**
	 * Same test as addHiPrefix, but with a caller-supplied SDK level instead of reading it from
	 * the device.
	 */
	protected String addHiPrefixIfSdk(int sdkVersion, String url) {
		if (sdkVersion >= 15 && isMediaEnabled()) {
			return "HiMediaPlayer@" + url;
		} else {
			return url;
		}
	}

	/**
	 * timeout is used for both the connect and the socket read. A null nvps posts no body, and any
	 * non-200 status or exception gives null after logging.
	 */
	protected String postForm(String link, int timeout, List<NameValuePair> nvps) {
		String respStr = null;
		HttpResponse response = null;
		HttpPost httppost = null;
		BasicHttpParams parameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(parameters,timeout);
		HttpConnectionParams.setSoTimeout(parameters,timeout);
		HttpClient httpclient = new DefaultHttpClient(parameters);
		StringBuilder sb = new StringBuilder();
		
		httppost = new HttpPost(link);			
		try {
			if (nvps != null) {
				httppost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
			}
			response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) { 
				// No charset is passed, so the body is decoded with the platform default, and each
				// line is rejoined with "\r\n".
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent())); 
				String line = in.readLine(); 
				while(line != null) { 
					sb.append(line + "\r\n"); 
					line = in.readLine(); 
				}
				respStr = sb.toString();
			} else {
				respStr = null;
				Log.e("RequestBase","Download Failed, link=[" + link + "]");
			}
		} catch (Exception exception) {
			respStr = null;
			Log.e("RequestBase","Download Link File Error : " + exception.getMessage());
		} finally {
			if (httpclient != null) {
				try {
					httpclient.getConnectionManager().shutdown();
				}catch(Exception e){
					httpclient = null;
				}
			}
		}
		
		return respStr;
	}
	
	/**
	 * Returns the text after the first "key=" up to the next "&" or the end: "a?duration=5&size=9"
	 * with "duration" gives "5". The match is plain text, so it also hits inside longer names
	 * ending in key. Gives null when absent.
	 */
	public String getQueryParam(String key, String s) {
		try {
			key = key + "=";
			if (s.contains(key)) {
				String temp = s.substring(s.indexOf(key));
				String value = temp.substring(key.length());
				if (value.contains("&")) {
					value = value.substring(0, value.indexOf("&"));
				}
				return value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returning null together with the false below keeps redirects unfollowed, so resolveRedirect
	 * reads the Location header itself.
	 */
	public URI getLocationURI(HttpResponse response, HttpContext context) {
		response.getStatusLine().getStatusCode();
		return null;
	}
	
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return false;
	}
	
	/**
	 * Follows redirects one hop at a time until resolveRedirect yields null, empty or an address
	 * already visited, and returns
	 * the last location reached, or link itself when the first request does not redirect.
	 */
	protected String resolveFinalUrl(String link, Map<String, String> headers) {
		String redirected = link;
		String next = redirected;
		// Stops at cycles: for A redirecting to B and B back to A, A is found in visited and B is
		// returned.
		List<String> visited = new ArrayList<String>();
		do {
			visited.add(next);
			next = resolveRedirect(next, headers);
			if (next != null && next.length() > 0 && !visited.contains(next)) {
				redirected = next;
			} else {
				break;
			}
		} while (true);
		next = redirected;
		return next;
	}
	
	public void setContext(Context c) {
		context = c;
	}
	
	/**
	 * Clears urls left from a previous address but keeps headers, mode and ready as they were.
	 */
	public void setUrl(String url) {
		this.url = url;
		urls.clear();
	}
	
	/**
	 * def is not used; when ready and the media flag is set, onUrlFailed may rewrite urls or clear
	 * ready, so the value is read again after that call.
	 */
	public boolean checkReadyFor(int def) {
		if (!ready) {
			return false;
		} else {
			if (isMediaEnabled()) {
				onUrlFailed();
			}
		}
		return ready;
	}
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside the current list.
	 */
	public String getUrl(int i) {
		return urls.get(i);
	}
	
	/**
	 * Counts nested braces from the first "{" to its matching "}": "x{a{b}c}y" gives "{a{b}c}".
	 * With no matching brace the substring runs past the end, and the exception yields null.
	 */
	protected String extractJsonBlock(String s) {
		boolean hasJson = s.contains("{");
		try {
			if (hasJson) {
				String m = s.substring(s.indexOf("{"));
				int i = 1;
				int sub = 0;
				for (i = 1; i < m.length(); i++) {
					char ch = m.charAt(i);
					if (ch == '}') {
						if (sub > 0) {
							sub--;
						} else {
							break;
						}
					} else if (ch == '{') {
						sub++;
					}
				}
				if (i > 0) {
					return m.substring(0, i + 1);
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Looks for "key=" first, then "key =", and returns the trimmed text up to the next ";":
	 * "sid=abc; x=1" gives "abc". A value with no ";" after it throws inside, which returns null.
	 */
	protected String getCookieValue(String html, String key) {
		try {
			String a = key + "=";
			String a2 = key + " =";
			if (html.contains(a)) {
				String value = html.substring(html.indexOf(a) + a.length());
				value = value.substring(0, value.indexOf(";"));
				return value.trim();
			}
			if (html.contains(a2)) {
				String value = html.substring(html.indexOf(a2) + a2.length());
				value = value.substring(0, value.indexOf(";"));
				return value.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Writes each header as {"k": name, "v": value} in HashMap iteration order; an empty map or a
	 * JSON error gives null.
	 */
	public String serializeHeaders() {
		String s = null;
		if (headers.size() == 0) {
			s = null;
		} else {
			try {
				JSONArray array = new JSONArray();
				for (String key : headers.keySet()) {
					JSONObject obj = new JSONObject();
					obj.put("k", key);
					obj.put("v", headers.get(key));
					array.put(obj);
				}
				s = array.toString();
			} catch (Exception ex) {
				s = null;
			}
		}
		return s;
	}

	protected String addHiPrefix(String url) {
		if (getSdkVersion() >= 15 && isMediaEnabled()) {
			return "HiMediaPlayer@" + url;
		} else {
			return url;
		}
	}
	
	/**
	 * Sends only the Cookie header, decodes as UTF-8 with no gzip handling, and joins lines with
	 * no separator; non-200 gives null.
	 */
	protected String downloadWithCookie(String link, int proxy_port, String cookie) {
		try {
			URL url = new URL(link);
			HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
			httpurlconnection.setConnectTimeout(20000);
			httpurlconnection.setReadTimeout(20000);
			httpurlconnection.setRequestProperty("Cookie", cookie);
			if (200 == httpurlconnection.getResponseCode()) {
				StringBuilder stringbuilder = new StringBuilder();
				InputStreamReader inputstreamreader = new InputStreamReader(httpurlconnection.getInputStream(), "UTF-8");
				BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
				try {
					String s = bufferedreader.readLine();
					while (null != s) {
						stringbuilder.append(s);
						s = bufferedreader.readLine();
					}
				} finally {
					bufferedreader.close();
					inputstreamreader.close();
					httpurlconnection.disconnect();
				}
				return stringbuilder.toString();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			System.out.println((new StringBuilder("Download Link File Error : ")).append(exception.getMessage()).append("[").append(link).append("]").toString());
		}
		return null;
	}
	
	/**
	 * Retries only while conn.get() returns null; an IOException returns null at once without
	 * another try, and retries of 0 or less gives null.
	 */
	protected Document fetchWithLibrary(String url, int retries) {
		int i = retries;
		while (i-- > 0) {
			Connection conn = Jsoup.connect(url);
			conn.timeout(15000);
			try {
				Document doc = conn.get();
				if (doc != null) {
					return doc;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Fills mode, availableModes, urls and fromCache from a cache entry. A missing entry, a
	 * missing definition or an empty url list all end in the reset below, so ready is true only
	 * after a list has been copied.
	 */
	protected boolean loadFromCache(int def) {
		fromCache = false;
		CacheEntry e = CacheManager.getCache(url, def);
		if (e != null) {
			availableModes = e.definitions;
			mode = e.selectDefinition(def);
			DefinitionEntry de = e.findEntry(mode);
			if (de != null) {
				List<String> urls = de.urls;
				if (urls != null && urls.size() > 0) {
					this.urls.clear();
					this.urls.addAll(urls);
					ready = true;
					fromCache = de.cacheable;
					return true;
				}
			} else {
				Log.e("URLCache", "cache not ready");
			}
		}
		// A miss clears the definition state so callers do not keep values from an earlier
		// address.
		availableModes = 0;
		mode = 0;
		ready = false;
		return false;
	}
	
	/**
	 * Uses def when its bit is in availableModes, or else a fixed fallback: with availableModes 6
	 * (2 and 4) and def 1, mode becomes 2. A def other than 1, 2 or 4 with no bit in common leaves
	 * mode unchanged.
	 */
	protected int selectMode(int def) {
		if (availableModes == 0) {
			mode = 1;
		} else if ((availableModes & def) > 0) {
			mode = def;
		} else if (def == 1) {
			if ((availableModes & 2) > 0) {
				mode = 2;
			} else {
				mode = 4;
			}
		} else if (def == 2) {
			if ((availableModes & 4) > 0) {
				mode = 4;
			} else {
				mode = 1;
			}
		} else if (def == 4) {
			if ((availableModes & 2) > 0) {
				mode = 2;
			} else {
				mode = 1;
			}
		}
		return mode;
	}
	
	protected String addMkPrefix(String url) {
		if (getSdkVersion() >= 15 && isMediaEnabled()) {
			return "MkMediaPlayer@" + url;
		} else {
			return url;
		}
	}

	/**
	 * Returns the live list, so changes made by the caller change this object's state.
	 */
	public List<String> getUrls() {
		return urls;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Unlike setUrl, this also drops headers, but it keeps url, mode and ready.
	 */
	protected void reset() {
		urls.clear();
		headers.clear();
	}
	
	/**
	 * An SDK string that is not a number gives 0, which keeps the prefix helpers from adding a
	 * prefix.
	 */
	protected int getSdkVersion() {
		String version = android.os.Build.VERSION.SDK;
		try {
			return Integer.parseInt(version);
		} catch (Exception ex) {
		}
		return 0;
	}
	
	protected boolean isMediaEnabled() {
		return mediaEnabled;
	}
}
