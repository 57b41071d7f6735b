/*
 * URI constants for the provider's authority, its textmsg table and a single-row pattern; the last
 * keeps the literal # used by the matcher rather than a real id.
 */
package com.solraren.textmsg;

import android.net.Uri;

public final class TextMsgUris {
	public static final Uri AUTHORITY_URI = Uri.parse("content://com.solraren.provider");
	public static final Uri TEXTMSG_URI = Uri.parse("content://com.solraren.provider/textmsg");
	public static final Uri TEXTMSG_ID_URI = Uri.parse("content://com.solraren.provider/textmsg/#");
}
