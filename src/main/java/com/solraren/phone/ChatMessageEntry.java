/*
 * Pairs a ChatMessageAction with its payload. ChatMessageMenuListener casts the payload to String
 * for every action type.
 */
package com.solraren.phone;

// any object for assisting the 'menuActions'
class ChatMessageEntry {

	final ActivitySNSChat chat;

	ChatMessageAction type;
	Object payload;

	public ChatMessageEntry(ActivitySNSChat chat, ChatMessageAction type,
			Object payload) {
		this.chat = chat;
		this.type = type;
		this.payload = payload;
	}
}
