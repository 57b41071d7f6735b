package com.solraren.sns;

import com.lanvitia.user.protocol.ChatType;

/**
 * A received call invitation: the call type, the udpp2p id of the call and the inviter's user id.
 * Plain holder; nothing here checks or resets the fields.
 */
public class AccountHolder {
	public ChatType type;
	public String udpp2pId;
	public int inviterId;
}
