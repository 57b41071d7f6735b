/*
 * Enumerates seven fragment kinds, with FRAGMENT_NONE meaning no fragment.
 */
package com.solraren.phone;

public enum MediaType {
	FRAGMENT_NONE,
	FRAGMENT_HOT,
	FRAGMENT_POP,
	FRAGMENT_LIVE,
	FRAGMENT_ITEMLIST,
	FRAGMENT_COLLECT,
	FRAGMENT_HISTORY
}
