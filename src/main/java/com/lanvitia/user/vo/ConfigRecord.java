package com.lanvitia.user.vo;

import com.lanvitia.user.protocol.ApiRequestType;
import com.lanvitia.user.protocol.ErrorCode;

/**
 * The errorCode, udpp2pId, requestBody and requestType fields start null until set.
 */
public class ConfigRecord {

	private ErrorCode errorCode;
	private String udpp2pId;
	private String requestBody;
	private ApiRequestType requestType;
	/**
	 * detailCode and state start at -1, so an unset one reads as -1 instead of 0.
	 */
	private short detailCode = -1;
	private short state = -1;
	
	public ErrorCode getErrorCode() {
		return errorCode;
	}
	public void setRequestType(ApiRequestType requestType) {
		this.requestType = requestType;
	}
	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}
	public void setUdpp2pId(String udpp2pId) {
		this.udpp2pId = udpp2pId;
	}
	public void setDetailCode(short detailCode) {
		this.detailCode = detailCode;
	}
	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}
	public void setState(short state) {
		this.state = state;
	}
	
	
}
