/*
 * Holds one queued HTTP call: its owner, calling session, URL, parameters, method, timeout and the
 * tag its response is dispatched with. SendLoop treats a null url as the signal to stop.
 */
package com.lanvitia.user.network;

import com.lanvitia.user.protocol.HttpMethod;

import java.util.Map;

class Request {
	final BaseClient owner;
	UserSession session = null;
	String url = null;
	Map<String, Object> params = null;
	HttpMethod method = null;
	String tag = null;
	Integer timeout = null;
	public Request(BaseClient owner, UserSession session, String url, Map params, HttpMethod method, Integer timeout, String tag) {
		this.owner = owner;
		this.session = session;
		this.url = url;
		this.params = params;
		this.method = method;
		this.timeout = timeout;
		this.tag = tag;
	}
	
	/**
	 * Also empties the caller's own map, because the constructor keeps the passed reference rather
	 * than a copy.
	 */
	public void clear() {
		if(params != null) {
			this.params.clear();
			this.params = null;
		}
		this.session = null;
	}
}
