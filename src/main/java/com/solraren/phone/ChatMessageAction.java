/*
 * Actions a message menu entry can trigger. ChatMessageMenuListener maps them to the clipboard,
 * openUrl and dialPhone.
 */
package com.solraren.phone;

enum ChatMessageAction {

	ChatMessageCopy, ChatMessageLink, ChatMessagePhone
}
