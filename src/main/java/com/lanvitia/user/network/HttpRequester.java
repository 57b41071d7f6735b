/*
 * Wraps HttpURLConnection to send form-encoded POSTs, GET or POST requests carrying a bearer
 * token, and a long-lived event stream read line by line. Each public call returns a new HashMap
 * whose "code" key holds an ErrorCode and whose "msg" key, when set, holds response text.
 * handleException turns a thrown exception into a code, and handleHttpStatus turns a status code
 * into one; both write into the same result map, so whichever runs last decides the final code.
 * Each request kind keeps its live connection in its own field, so the disconnect methods can
 * close it while the request runs. The counter in requestCount is shared by event-stream and
 * notification GET URLs.
 */
package com.lanvitia.user.network;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.protocol.ErrorCode;
import com.lanvitia.user.protocol.HttpMethod;
import com.lanvitia.user.util.Logger;
import com.lanvitia.user.util.StreamUtils;
import com.lanvitia.user.util.UrlEncoder;

public class HttpRequester {

	/**
	 * Set and cleared only inside postRequest; no public method disconnects it.
	 */
	private HttpURLConnection postConnection = null;
	
	/**
	 * Holds the connection of the sendRequest call in progress, so that disconnectRequest can
	 * close it; reset to null in sendRequest's finally block.
	 */
	private HttpURLConnection requestConnection = null;
	
	/**
	 * Holds the connection of the running openEventStream call, so that disconnectEventStream can
	 * close it; reset to null when that call ends.
	 */
	private HttpURLConnection sseConnection = null;
	
	/**
	 * Appended as the "r" query parameter and incremented after each use. For example, an event
	 * stream opened first gets r=0, and a later notification GET gets r=1.
	 */
	private int requestCount = 0;
	
	/**
	 * Checks the exception's type in order and stores the matching code, plus url as "msg" when
	 * url is non-null. HttpResponseException is handed to handleHttpStatus, which also adds the
	 * url. Other Throwables that are not Exceptions keep ERROR_UNKNOWN.
	 */
	private Map<String, Object> handleException(Throwable ex,
			Map<String, Object> result, String url){
		// Writing ERROR_UNKNOWN first means that an HttpResponseException with an unlisted status,
		// such as 302, still leaves a code in the map, because handleHttpStatus does not overwrite
		// it.
		ErrorCode errorCode = ErrorCode.ERROR_UNKNOWN;
		result.put("code", errorCode);
		
		if(ex instanceof UnknownHostException){
			errorCode = ErrorCode.NO_NETWORK;
		} else if(ex instanceof HttpResponseException){
			HttpResponseException exception = (HttpResponseException)ex;
			int statusCode = exception.getStatusCode();
			Logger.info("状态码是:"+statusCode);
			result = handleHttpStatus(result, statusCode, url);
			return result;
		} else if(ex instanceof TimeoutException){
			errorCode = ErrorCode.NO_NETWORK;
		} else if(ex instanceof SocketException){
			errorCode = ErrorCode.NO_NETWORK;				
		} else if(ex instanceof ConnectException){
			errorCode = ErrorCode.NO_NETWORK;
		} else if(ex instanceof SocketTimeoutException){
			errorCode = ErrorCode.ERROR_TIMEOUT;
		} else if(ex instanceof Exception){
			errorCode = ErrorCode.ERROR_UNKNOWN;
		}
		
		result.put("code", errorCode);
		
		if(url!=null){
			result.put("msg", url);
		}
		return result;
	}
	
	/**
	 * Maps one status to a code and adds url as "msg" when non-null. Note that 400 counts as
	 * NO_ERROR, the same as 200 and 204. A status of 0, which the callers use after a failed
	 * status read, keeps whatever code handleException stored.
	 */
	private Map<String, Object> handleHttpStatus(Map<String, Object> result, 
			int statusCode, String url){
		// status codes not listed here leave the current code unchanged
		ErrorCode errorCode = null;
		if(statusCode == HttpStatus.SC_BAD_REQUEST){
			errorCode = ErrorCode.NO_ERROR;
		} else if(statusCode == HttpStatus.SC_UNAUTHORIZED){			
			errorCode = ErrorCode.ERROR_TOKEN_INVALID;
		} else if(statusCode == HttpStatus.SC_FORBIDDEN){
			errorCode = ErrorCode.ERROR_TIPMSG;
		} else if(statusCode == HttpStatus.SC_METHOD_NOT_ALLOWED){
			errorCode = ErrorCode.ERROR_TIPMSG;
		} else if(statusCode == HttpStatus.SC_NOT_FOUND){
			errorCode = ErrorCode.ERROR_TIPMSG;
		} else if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_NO_CONTENT){
			errorCode = ErrorCode.NO_ERROR;
		} else if(statusCode == HttpStatus.SC_REQUEST_TIMEOUT){
			errorCode = ErrorCode.ERROR_TIMEOUT;
		} else if(statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR){
			errorCode = ErrorCode.ERROR_TIPMSG;
		} else if(statusCode == HttpStatus.SC_GATEWAY_TIMEOUT){
			errorCode = ErrorCode.ERROR_GATEWAY_TIMEOUT;
		} else if(statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE){
			errorCode = ErrorCode.ERROR_SERVICE_BUSY;
		} else if(statusCode == 251){
			errorCode = ErrorCode.ERROR_SERVICE_UNAVAILABLE;
		}		
		if(errorCode != null){
			result.put("code", errorCode);
		}
		
		if(url != null){
			result.put("msg", url);
		}
		return result;
	}
	
	/**
	 * Being synchronized, two posts on one instance never share postConnection. The steps run in
	 * order: configure, connect, write the form body, then read the status. mData must be non-null
	 * and contain "username", because that value becomes the User-Agent before the null check
	 * below. Any failure is caught and turned into a code.
	 */
	public synchronized Map<String, Object> postRequest(BaseClient baseClient,String url, 
			Map<String, Object> mData, int timeOut){
		Map<String, Object> result = new HashMap<String, Object>();
		int statusCode = 0;
		OutputStream os = null;
		InputStream is = null;		
		StringBuilder context = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		String errContext = null;		
		try {
			postConnection = (HttpURLConnection) new URL(url).openConnection();
			postConnection.setDoInput(true); 
			postConnection.setDoOutput(true);
			postConnection.setConnectTimeout(timeOut);// 连接超时
			postConnection.setReadTimeout(timeOut);// 同时
			postConnection.addRequestProperty("User-Agent", mData.get("username").toString());
			postConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			postConnection.addRequestProperty("Authorization", "Basic " +  baseClient.deviceType.getPayload());
			postConnection.addRequestProperty("Connection", "close");
			postConnection.setRequestMethod("POST");
			postConnection.setUseCaches(false);
			postConnection.setInstanceFollowRedirects(true);
			postConnection.connect();
			// Builds "key=value&…" in the map's iteration order, encoding only the values, then
			// drops the trailing "&". For example, entries a and b give "a=<encoded a
			// value>&b=<encoded b value>". The "username" entry is sent in the body as well.
			if(mData!=null && mData.size()>0){
				StringBuffer sb = new StringBuffer();
				for (Map.Entry<String, Object> entry : mData.entrySet()) {
					sb.append(entry.getKey()).append("=").append(UrlEncoder.encode(entry.getValue().toString())).append("&");
				}
				if(sb.length() > 0){  
					sb.deleteCharAt(sb.length()-1);				
				}
				os = postConnection.getOutputStream();
	            os.write(sb.toString().getBytes());
	            os.flush();
	            os.close();				
			}
						
			// If the status cannot be read, the error body is kept as errContext and the exception
			// is mapped. statusCode is then reset to 0, so the else branch below replaces that
			// mapped code with ERROR_UNKNOWN.
			try {
				statusCode = postConnection.getResponseCode();
			} catch (Exception e) {
				context = new StringBuilder();
				is = postConnection.getErrorStream();
	            if(is != null){
					isr = new InputStreamReader(is, "UTF-8");
					br = new BufferedReader(isr);
					String line = br.readLine();
					while(line != null){
						context.append(line);
						line = br.readLine();
					}
	            	errContext = context.toString();
	            } 
				result = handleException(e, result, null);
				Logger.info("获取状态码出错:"+e.getMessage());
				statusCode = 0;				
			}

	        // getInputStream throws for statuses of 400 and above, so 401 and 400 bodies have to
	        // come from the error stream.
	        if(statusCode == HttpStatus.SC_OK){				
				is = postConnection.getInputStream();			
			} else if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
				is = postConnection.getErrorStream();
			} else if(statusCode == HttpURLConnection.HTTP_BAD_REQUEST){
				is = postConnection.getErrorStream();
			}
			
	        // Lines are joined without separators, so the body loses its line breaks. All three
	        // statuses get NO_ERROR here; for 401 it is replaced after the finally block.
	        if(statusCode == HttpStatus.SC_OK || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED 
	        		|| statusCode == HttpURLConnection.HTTP_BAD_REQUEST){
				context = new StringBuilder();
				isr = new InputStreamReader(is, "UTF-8");
				br = new BufferedReader(isr);
				String line = br.readLine();
				while(line != null){
					context.append(line);
					line = br.readLine();
				}
				errContext = context.toString();
				result.put("code", ErrorCode.NO_ERROR);
			} else {
				// Any other status, such as 500, gets ERROR_UNKNOWN and no body.
				result.put("code", ErrorCode.ERROR_UNKNOWN);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = handleException(e, result, null);
		} finally {
			StreamUtils.close(os);
			StreamUtils.close(is);
			StreamUtils.close(isr);
			StreamUtils.close(br);
			if(postConnection!=null){
				postConnection.disconnect();		
			}
			// Cleared so that no later code sees this finished connection.
			postConnection=null;
		}
		
        // Placed after the finally block so that it overrides the NO_ERROR set for a 401 response.
        if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
			result.put("code", ErrorCode.ERROR_TOKEN_INVALID);
		}
        // When set, "msg" holds the response body text rather than the url.
        if(errContext != null){
        	result.put("msg", errContext);
        }
		return result;
	}
	
	
	/**
	 * Builds a GET URL from mData, opens the stream, and while the status is 200 it passes each
	 * "data:" line to MessageHandler using the same result map. It blocks until the session's
	 * running flag is true, the stream ends, or a read fails. handleHttpStatus then sets the final
	 * code. This method is not synchronized.
	 */
	public Map<String, Object> openEventStream(UserSession userSession,
			String url, Map<String, Object> mData, int timeOut) {
		// This changes the caller's map, so the "sse" entry stays in mData after the call returns.
		mData.put("sse", 1);
		Map<String, Object> result = new HashMap<String, Object>();

		int statusCode = 0;
		InputStream is = null;
		String errContext = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		try {
			StringBuffer sb = new StringBuffer();
			if (mData != null && mData.size() > 0) {
				Iterator<Map.Entry<String, Object>> iterator = mData.entrySet().iterator();
				sb.append(url);
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					// The first parameter starts the query with "?", unless url already contains
					// one; later parameters use "&".
					if (!sb.toString().contains("?")) {
						sb.append("?").append(entry.getKey()).append("=").append(UrlEncoder.encode(entry.getValue().toString()));
					} else {
						sb.append("&").append(entry.getKey()).append("=").append(UrlEncoder.encode(entry.getValue().toString()));
					}
				}
			} else {
				sb.append(url);
			}

			try {
				// Because mData always holds at least the "sse" entry, the URL already has a "?",
				// and this gives for example "…?sse=…&r=0".
				sb.append("&r=").append(requestCount);
				requestCount += 1;

				URL uurl = (sb != null && !sb.toString().equals("")) ? new URL(sb.toString()) : new URL(url);

				// A token is used only if its stored device type equals the session's. When
				// tokenKey is set, the user name is never tried, so a missing or mismatched entry
				// leaves authToken empty.
				Object token = null;
				if (userSession.tokenKey != null && AppConfig.getTokens().containsKey(userSession.tokenKey)) {
					// The token device-type map must hold Short values; any other type throws
					// ClassCastException, which the catch below maps to ERROR_UNKNOWN.
					Short deviceType = (Short) AppConfig.getTokenDeviceTypes().get(userSession.tokenKey);
					if (deviceType != null && deviceType.shortValue() == userSession.deviceType.getCode().shortValue()) {
						token = AppConfig.getTokens().get(userSession.tokenKey);
					}
				}
				if (userSession.tokenKey == null && AppConfig.getTokens().containsKey(userSession.user.getUserName())) {
					Short deviceType = (Short) AppConfig.getTokenDeviceTypes().get(userSession.user.getUserName());
					if (deviceType != null && deviceType.shortValue() == userSession.deviceType.getCode().shortValue()) {
						token = AppConfig.getTokens().get(userSession.user.getUserName());
					}
				}

				// With no matching token, the header is still sent as "Bearer " followed by an
				// empty string.
				String authToken = "";
				if (token != null) {
					authToken = token.toString();
				}
				
				sseConnection = (HttpURLConnection) uurl.openConnection();
				sseConnection.setConnectTimeout(timeOut);
				// The read timeout also limits each readLine in the event loop. If no line arrives
				// within timeOut, the read fails and the loop ends.
				sseConnection.setReadTimeout(timeOut);
				sseConnection.addRequestProperty("User-Agent", userSession.getUser().getUserName());
				sseConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
				sseConnection.addRequestProperty("Authorization", "Bearer " + authToken);
				sseConnection.addRequestProperty("Connection", "close");
				sseConnection.setDoInput(true);
				sseConnection.connect();
			} catch (Exception e) {
				result = handleException(e, result, null);
				return result;
			}

			// An IOException here stores the error body and the mapped code, and statusCode stays
			// 0, so handleHttpStatus below leaves that code alone. Other exceptions set
			// ERROR_UNKNOWN.
			try {
				statusCode = sseConnection.getResponseCode();
			} catch (IOException ioe) {
				is = sseConnection.getErrorStream();
				if (is != null) {
					StringBuilder context = new StringBuilder();
					isr = new InputStreamReader(is, "UTF-8");
					br = new BufferedReader(isr);
					String line = br.readLine();
					while (line != null) {
						context.append(line);
						line = br.readLine();
					}
					errContext = context.toString();
				}
				result = handleException(ioe, result, null);
			} catch (Exception e) {
				result.put("code", ErrorCode.ERROR_UNKNOWN);
			}
			
			// Only a 200 response enters the event loop; for any other status, only the status
			// mapping below applies.
			if (statusCode == HttpStatus.SC_OK) {
				try {
					try {
						is = sseConnection.getInputStream();
					} catch (Exception ex) {
						is = sseConnection.getErrorStream();
					}
					if (is != null) {
						isr = new InputStreamReader(is, "UTF-8");
						br = new BufferedReader(isr);
						// read events until the session asks to stop or the stream ends
						while(!userSession.running.get()){
							String line = br.readLine();
							// Updated for every line received, including blank lines and the final
							// null.
							userSession.startTime = System.currentTimeMillis();
							Logger.info("心跳:"+line);
							if(line == null){
								break;
							} else if(line.startsWith("data:")){
								line = line.substring(5, line.length());
								result.put("code", ErrorCode.NO_ERROR);
								result.put("msg", line);
								// The map is reused for each event, and "msg" is removed after the
								// handler returns, so the handler sees the line only during its
								// call and no event text reaches the final result.
								MessageHandler.getInstance().handleMessages(userSession.sender, result);
								result.remove("msg");
							}
						}
					}
				} catch (Exception ex) {
					result.put("code", ErrorCode.ERROR_READCONTENT);
				}				
			}
			
			// For a 200 response this sets NO_ERROR, which replaces an ERROR_READCONTENT stored by
			// a failed read in the loop.
			result = handleHttpStatus(result, statusCode, null);
			Logger.info("请求[" + url + "]状态码:" + statusCode + ",内容:" + errContext);
		} catch (Exception e) {
			Logger.info(e.getClass().getName() + e.getMessage());
			result.put("code", ErrorCode.ERROR_UNKNOWN);
		} finally {
			StreamUtils.close(null);
			StreamUtils.close(is);
			StreamUtils.close(isr);
			StreamUtils.close(br);
			if (sseConnection != null) {
				sseConnection.disconnect();
			}
			sseConnection = null;
		}
		// "msg" holds only an error body captured when the status read failed; event lines never
		// appear here.
		if (errContext != null) {
			result.put("msg", errContext);
		}
		return result;
	}
	
	/**
	 * For GET, mData goes into the query string. For POST, it is written as a form body after
	 * connecting. For any other method, mData is ignored and nothing connects here, so
	 * getResponseCode opens the connection. timeOut is unboxed, so a null value fails inside the
	 * inner try and yields ERROR_UNKNOWN.
	 */
	public Map<String, Object> sendRequest(UserSession userSession, String url,
			Map<String, Object> mData, HttpMethod httpMethod,
			Integer timeOut) {
		Map<String, Object> result = new HashMap<String, Object>();

		int statusCode = 0;
		OutputStream os = null;
		InputStream is = null;
		String errContext = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		try {
			
			String reqUri = null;
			switch (httpMethod) {
			case GET:
				StringBuffer sb = new StringBuffer();
				if (mData != null && mData.size() > 0) {
					Iterator<Map.Entry<String, Object>> iterator = mData.entrySet().iterator();
					sb.append(url);
					while (iterator.hasNext()) {
						Map.Entry<String, Object> entry = iterator.next();
						if (!sb.toString().contains("?")) {
							sb.append("?").append(entry.getKey()).append("=")
									.append(UrlEncoder.encode(entry.getValue()
											.toString()));
						} else {
							sb.append("&").append(entry.getKey()).append("=")
									.append(UrlEncoder.encode(entry.getValue()
											.toString()));
						}
					}					
				} else {
					sb.append(url);
				}

				// The counter is added only when the built URL contains "notification" anywhere.
				// For example, ".../notification" with no parameters becomes
				// ".../notification?r=3" when the counter is 3.
				if (sb.toString().contains("notification")) {
					if (!sb.toString().contains("?")) {
						sb.append("?r=").append(requestCount);
					} else {
						sb.append("&r=").append(requestCount);
					}
					requestCount += 1;
				}
				reqUri = sb.toString();
				break;
			}

			try {
				URL uurl;
				switch (httpMethod) {
				case GET:
					uurl = (reqUri != null && !reqUri.equals("")) ? new URL(reqUri) : new URL(url);
					break;
				default:
					uurl = new URL(url);
					break;
				}
				
				// Uses the same token rules as openEventStream: a token is taken only when its
				// stored device type matches the session's.
				Object token = null;
				if(userSession.tokenKey != null && AppConfig.getTokens().containsKey(userSession.tokenKey)){
					Short deviceType = (Short) AppConfig.getTokenDeviceTypes().get(userSession.tokenKey);
					if(deviceType!=null && deviceType.shortValue()==userSession.deviceType.getCode().shortValue()){
						token = AppConfig.getTokens().get(userSession.tokenKey);
					}
				}
				if(userSession.tokenKey==null && AppConfig.getTokens().containsKey(userSession.user.getUserName())){
					Short deviceType = (Short) AppConfig.getTokenDeviceTypes().get(userSession.user.getUserName());
					if(deviceType!=null && deviceType.shortValue()==userSession.deviceType.getCode().shortValue()){
						token = AppConfig.getTokens().get(userSession.user.getUserName());
					}
				}
				

				String authToken = "";
				if(token != null){
					authToken = token.toString();
				}
				requestConnection = (HttpURLConnection) uurl.openConnection();
				requestConnection.setConnectTimeout(timeOut);// 连接超时
				requestConnection.setReadTimeout(timeOut);// 同时
				requestConnection.addRequestProperty("User-Agent", userSession.getUser().getUserName());
				requestConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
				requestConnection.addRequestProperty("Authorization", "Bearer " + authToken);
				// Unlike the other two requests, which send "close", this one asks the server to
				// keep the connection alive.
				requestConnection.addRequestProperty("Connection", "keep-alive");

				switch (httpMethod) {
				case GET:
					requestConnection.connect();
					break;
				case POST:
					requestConnection.setDoInput(true);
					requestConnection.setDoOutput(true);
					requestConnection.setRequestMethod("POST");
					requestConnection.setUseCaches(false);
					requestConnection.setInstanceFollowRedirects(true);
					requestConnection.connect();
					if (mData != null && mData.size() > 0) {
						StringBuffer sb = new StringBuffer();
						for (Map.Entry<String, Object> entry : mData.entrySet()) {
							sb.append(entry.getKey()).append("=")
									.append(UrlEncoder.encode(entry.getValue()
											.toString())).append("&");
						}
						if (sb.length() > 0) {
							sb.deleteCharAt(sb.length() - 1);
						}

						os = new DataOutputStream(requestConnection.getOutputStream());
						os.write(sb.toString().getBytes());
						os.flush();
						os.close();

					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				result = handleException(e, result, null);
				return result;
			}

			// The failure path matches openEventStream: the error body is kept, the exception is
			// mapped, and statusCode stays 0.
			try {
				statusCode = requestConnection.getResponseCode();
				Logger.info("请求[" + url + "]状态码:" + statusCode);
			} catch (IOException ioe) {
				is = requestConnection.getErrorStream();
				if (is != null) {
					StringBuilder context = new StringBuilder();
					isr = new InputStreamReader(is, "UTF-8");
					br = new BufferedReader(isr);
					String line = br.readLine();
					while (line != null) {
						context.append(line);
						line = br.readLine();
					}
					errContext = context.toString();
				}
				result = handleException(ioe, result, null);
			} catch (Exception e) {
				result.put("code", ErrorCode.ERROR_UNKNOWN);
			}
			// The body is read for every status except 204, including 0. When getInputStream
			// throws, as it does for statuses of 400 and above, the error stream is used instead.
			// A successful read here overwrites errContext.
			if (statusCode != HttpStatus.SC_NO_CONTENT) {
				try {
					try {
						is = requestConnection.getInputStream();
					} catch (Exception ex) {
						is = requestConnection.getErrorStream();
					}
					if (is != null) {
						StringBuilder context = new StringBuilder();
						isr = new InputStreamReader(is, "UTF-8");
						br = new BufferedReader(isr);
						String line = br.readLine();
						while (line != null) {
							context.append(line);
							line = br.readLine();
						}

						errContext = context.toString();
					}
				} catch (Exception ex) {
					result.put("code", ErrorCode.ERROR_READCONTENT);
				}
			}
			// 200, 204 and 400 all map to NO_ERROR, which replaces an ERROR_READCONTENT set just
			// above.
			result = handleHttpStatus(result, statusCode, null);
		} catch (Exception e) {
			Logger.info(e.getClass().getName() + e.getMessage());
			result.put("code", ErrorCode.ERROR_UNKNOWN);
		} finally {
			StreamUtils.close(os);
			StreamUtils.close(is);
			StreamUtils.close(isr);
			StreamUtils.close(br);
			if (requestConnection != null) {
				requestConnection.disconnect();
			}
			requestConnection = null;
		}
		// "msg" carries the last body read, with its line breaks removed.
		if (errContext != null) {
			result.put("msg", errContext);
		}
		return result;
	}
	
	/**
	 * Closes the connection of a sendRequest call in progress. The field is cleared here and again
	 * in that call's finally block.
	 */
	public void disconnectRequest(){
		try {
			if(requestConnection != null){
				requestConnection.disconnect();
				requestConnection = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes the running event stream's connection and clears the field, which openEventStream's
	 * finally block also clears.
	 */
	public void disconnectEventStream(){
		try {
			if(sseConnection != null){
				sseConnection.disconnect();
				sseConnection = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
