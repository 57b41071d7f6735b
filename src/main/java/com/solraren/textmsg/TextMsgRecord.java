/*
 * Plain record for one text-message row as read by TextMsgDao: the message, fid, owner id, two
 * flags and time string, plus the DAO that built it.
 */
package com.solraren.textmsg;

public class TextMsgRecord {
	public String msg;
	public int fid;
	public int myId;
	public boolean mine;
	public boolean hasNew;
	public String msgTime;
	final TextMsgDao dao;

	public TextMsgRecord(TextMsgDao dao, String msg, int fid, int myid, boolean mine, boolean hasnew, String msgTime) {
		this.dao = dao;
		this.msg = msg;
		this.fid = fid;
		this.myId = myid;
		this.mine = mine;
		this.hasNew = hasnew;
		this.msgTime = msgTime;
	}
}
