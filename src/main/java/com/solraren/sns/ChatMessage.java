package com.solraren.sns;

/** One message of a media chat room (payload of event 161021960). */
public class ChatMessage {
	public int userId;
	public int senderId;
	public String roomId;
	public String nickname;
	public String content;
	/** Sending time, as text. */
	public String time;
}
