package com.lanvitia.user.util;

import java.util.UUID;

/**
 * Request ids: each API call returns one and its result is delivered under the same id.
 */
public class IdGenerator {

	public static String generate() {
		return UUID.randomUUID().toString();
	}
}
