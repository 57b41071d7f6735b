/*
 * Percent-encodes a string as UTF-8 for use in URLs, returning an empty string if encoding throws.
 */
package com.lanvitia.user.util;

import java.net.URLEncoder;

public class UrlEncoder {

	private static String charset="UTF-8";
	
	public static String encode(String src){
		String dest="";
		try{
			dest=URLEncoder.encode(src, charset);
		}catch(Exception ex){
		}
		return dest;
	}
}
