package com.lanvitia.user.vo;

import com.lanvitia.user.protocol.ApiRequestType;
import com.lanvitia.user.protocol.ErrorCode;

/**
 * The error, key, value and requestType fields start null until set.
 */
public class ConfigRecord {

	private ErrorCode error;
	private String key;
	private String value;
	private ApiRequestType requestType;
	/**
	 * Version and level start at -1, so an unset one reads as -1 instead of 0.
	 */
	private short version = -1;
	private short level = -1;
	
	public ErrorCode getError() {
		return error;
	}
	public void setRequestType(ApiRequestType requestType) {
		this.requestType = requestType;
	}
	public void setError(ErrorCode error) {
		this.error = error;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setVersion(short version) {
		this.version = version;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setLevel(short level) {
		this.level = level;
	}
	
	
}
