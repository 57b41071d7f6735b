package com.solraren.sns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The 1:1 chat messages of the logged-in session, per friend, in arrival order. */
class MessageCache {
	private static final MessageCache instance = new MessageCache();

	private final Map<Integer, List<ChatMessage2>> messages = new HashMap<Integer, List<ChatMessage2>>();

	static MessageCache getInstance() {
		return instance;
	}

	synchronized void addMessage(int userId, ChatMessage2 m) {
		List<ChatMessage2> list = messages.get(userId);
		if (list == null) {
			list = new ArrayList<ChatMessage2>();
			messages.put(userId, list);
		}
		list.add(m);
	}

	/** A copy of the friend's messages (empty when none). */
	synchronized List<ChatMessage2> getMessages(int userId) {
		List<ChatMessage2> list = messages.get(userId);
		return list == null ? new ArrayList<ChatMessage2>() : new ArrayList<ChatMessage2>(list);
	}

	/** Received messages not yet marked read. */
	synchronized int getUnreadCount(Integer userId) {
		int n = 0;
		for (ChatMessage2 m : getMessages(userId)) {
			if (!m.sent && !m.read) {
				n++;
			}
		}
		return n;
	}

	boolean hasUnread(Integer userId) {
		return getUnreadCount(userId) > 0;
	}

	synchronized void clear() {
		messages.clear();
	}
}
