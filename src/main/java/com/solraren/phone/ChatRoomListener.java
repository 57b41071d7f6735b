/*
 * Notified by the chat fragment with the text of each message it sends.
 */
package com.solraren.phone;

public interface ChatRoomListener {

	void onMessageSent(String message);

}
