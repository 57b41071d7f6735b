package com.solraren.sns;

import com.lanvitia.user.protocol.ChatType;

/**
 * Plain holder; nothing here bounds or resets retryCount.
 */
public class AccountHolder {
	public ChatType user;
	public String token;
	public int retryCount;
}
