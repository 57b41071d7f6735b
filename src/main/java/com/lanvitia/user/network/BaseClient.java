/*
 * Keeps per-user client state and a bounded queue that passes Request objects from callers to a
 * consumer thread. Callers add work through sendRequest, which blocks while the queue is full, and
 * the consumer pulls with takeRequest. The queueStopped flag makes takeRequest return null without
 * draining the queue. The running flag is an AtomicBoolean set from outside through setRunning.
 */
package com.lanvitia.user.network;

import com.lanvitia.user.dispatch.EventRelay;
import com.lanvitia.user.dispatch.MessageRouter;
import com.lanvitia.user.protocol.DeviceType;
import com.lanvitia.user.protocol.HttpMethod;
import com.lanvitia.user.vo.UserVO;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseClient extends HttpRequester {
	protected UserVO user = null;
	protected AtomicBoolean running = new AtomicBoolean(false);
	protected int timeout = 1 * 60 * 1000;
	protected String tokenKey = null;
	protected String deviceName = "android";
	protected DeviceType deviceType = DeviceType.ANDROID_DEVICE;
	protected String appId = null;
	protected EventRelay sender = null;
	protected MessageRouter receiver = null;
	/**
	 * Capacity 10: an eleventh put blocks the caller until the consumer takes a request.
	 */
	protected LinkedBlockingQueue<Request> requestQueue = new LinkedBlockingQueue<Request>(10);
	private volatile boolean queueStopped = false;
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	protected void enqueue(Request request) {
		try {
			requestQueue.put(request);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt status so that sendRequest can report the request was not
			// queued.
			Thread.currentThread().interrupt();
		}
	}
	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}
	
	public void setRunning(boolean running) {
		this.running.set(running);
	}
	public BaseClient() {
		sender = new EventRelay();
		receiver = new MessageRouter();
	}
	
	public boolean sendRequest(UserSession caller, String url, Map<String, Object> params,HttpMethod method, int timeout, String tag) {
		enqueue(new Request(this, caller, url, params, method, timeout, tag));
		// Returns false only when put was interrupted, in which case the request was not added.
		return !Thread.currentThread().isInterrupted();
	}
	public EventRelay getSender() {
		return sender;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	protected void setQueueStopped(boolean isStopped) {
		synchronized (requestQueue) {
			queueStopped = isStopped;
		}
	}
	public MessageRouter getReceiver() {
		return receiver;
	}
	protected boolean isQueueStopped() {
		return this.queueStopped;
	}
	/**
	 * Returns null at once while the queue is stopped. A stop set while take() is already waiting
	 * does not wake it, and an interrupt during the wait also yields null.
	 */
	protected Request takeRequest() {
		if (queueStopped) {
			return null;
		}
		Request request = null;
		try {
			request = requestQueue.take();
		} catch (InterruptedException e) {
		}
		return request;
	}
	
	public UserVO getUser() {
		return user;
	}
}
