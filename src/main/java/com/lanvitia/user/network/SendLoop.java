/*
 * Runs on the send thread, taking requests from the session's queue one at a time and sending each
 * with a 60 s timeout. Most responses are handed to ResponseParser for dispatch to the session's
 * receiver. A failed request is kept in pending and retried before anything new is taken, up to a
 * limit that depends on the error. While the queue is stopped, the loop polls every 3 s and forces
 * a logout after 20 waits.
 */
package com.lanvitia.user.network;

import com.lanvitia.user.protocol.ErrorCode;
import com.lanvitia.user.util.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

class SendLoop implements Runnable {
	final UserSession session;
	
	/**
	 * Shared across requests and error kinds, and reset only on success or when a request is
	 * dropped. For example, two timeouts followed by a gateway timeout reach 3 and drop the
	 * request.
	 */
	private int retryCount = 0;
	private Request pending = null;
	private Request current = null;
	
	SendLoop(UserSession session) {
		this.session = session;
		this.pending = null;
		this.current = null;
		this.retryCount =0;
	}
	
	@Override
	public void run() {
		int tokenRetryCount = 1;
		while(true) {			
				// The loop ends as soon as the session's running flag is true.
				if (session.running.get()) {
					break;
				}
				if (session.isQueueStopped()) {
					// The count starts at 1 and rises after each 3 s wait, so logout comes on the
					// 21st check, about 60 s after the queue stopped.
					if (tokenRetryCount > 20) {
						tokenRetryCount = 1;
						Logger.error("发消息获取token重试20次，都没获取到，就让用户退出.");
						session.forceLogout();
						break;
					}
					try {
						TimeUnit.MILLISECONDS.sleep(3000);
					} catch (InterruptedException e1) {
					}
					Logger.info("发消息的线程发现token失效，等待3秒.继续处理队列.");
					tokenRetryCount++;
					continue;
				}
				tokenRetryCount = 1;
			
			if (pending != null) {
				current = pending;
				pending = null;
			} else {
				Logger.info("从队列里面获取数据中.....");
				current = session.takeRequest();
				// A request with a null url is the stop signal, and the thread exits without
				// sending it.
				if((current!=null) && (current.url == null)) {
					Logger.error("登陆用户["+session.user.getUserName()+"]退出发消息线程!");
					break;
				}
			}
			// takeRequest gives null when the queue is stopped or the wait was interrupted, so the
			// loop waits 5 s and checks again.
			if(current == null) {
				try {
					TimeUnit.MILLISECONDS.sleep(5000);
				} catch (InterruptedException e) {
				}
				continue;
			}

			Logger.info("开始访问接口["+current.url+"]");
			Map<String, Object> response = session.sendRequest(current.session, current.url, current.params, current.method, 1*60*1000);
			ErrorCode code = ErrorCode.fromDescription(response.get("code").toString());
			switch(code) {
				case ERROR_TIMEOUT:
					pending = current;
					Logger.info("发消息超时等待2s继续...");
					try {
						TimeUnit.MILLISECONDS.sleep(2*1000);
					} catch (InterruptedException e) {
					}
					retryCount++;
					ResponseParser.getInstance().dispatchResponse(session.receiver, response, current.url, current.tag,current.params);
					// retryCount goes 1, 2, 3, so the third failure in a row drops the request;
					// its response was dispatched on every attempt.
					if(retryCount>2) {
						retryCount = 0;
						pending = null;
						current = null;
					}
					break;
				case ERROR_GATEWAY_TIMEOUT:
					pending = current;
					retryCount++;
					ResponseParser.getInstance().dispatchResponse(session.receiver, response, current.url, current.tag,current.params);
					if(retryCount>2) {
						retryCount = 0;
						pending = null;
						current = null;
					}
					break;
				// Retried with no count and no dispatch; reLogin is called only while the queue is
				// open and running is false.
				case ERROR_TOKEN_INVALID: //token失效的处理
					if (!session.isQueueStopped() && !session.running.get()) {
						session.reLogin();
					}
					pending = current;
					break;
				case ERROR_SERVICE_BUSY:
					try {
						TimeUnit.MILLISECONDS.sleep(3000);
					} catch (InterruptedException e) {
					}
					pending = current;
					retryCount++;
					ResponseParser.getInstance().dispatchResponse(session.receiver, response, current.url, current.tag,current.params);
					if(retryCount>2) {
						retryCount = 0;
						pending = null;
						current = null;
					}
					break;
				// Dropped after a single 3 s wait and not kept in pending.
				case ERROR_SERVICE_UNAVAILABLE:
					try {
						TimeUnit.MILLISECONDS.sleep(3*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ResponseParser.getInstance().dispatchResponse(session.receiver, response, current.url, current.tag,current.params);
					current = null;
					break;
				case NO_NETWORK:
					pending = current;
					Logger.info("发消息进程发现本地网络失效等5s继续处理...");
					try {
						TimeUnit.MILLISECONDS.sleep(5*1000);
					} catch (InterruptedException e) {
					}
					
					retryCount++;
					ResponseParser.getInstance().dispatchResponse(session.receiver, response, current.url, current.tag,current.params);
					// Allows eleven failed attempts, about 55 s of waits, before the request is
					// dropped.
					if(retryCount>10) {
						retryCount = 0;
						pending = null;
						current = null;
					}
					break;
				// Any other code, including success, resets retryCount, dispatches the response
				// and empties the request's parameter map.
				default:
					retryCount = 0;
					ResponseParser.getInstance().dispatchResponse(session.receiver, response, current.url, current.tag,current.params);
					current.clear();
					current = null;
					break;
			}
		}
	}
	
}
