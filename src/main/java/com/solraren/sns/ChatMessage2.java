package com.solraren.sns;

/** One 1:1 chat message (payload of event 161022208); kept per friend by MessageCache. */
public class ChatMessage2 {
	/** The server's message id; -1 for a message sent from here. */
	public int id;
	/** The friend this message is exchanged with. */
	public int userId;
	public String content;
	public String timestamp;
	/** true for a message this user sent. */
	public boolean sent;
	public boolean read;
}
