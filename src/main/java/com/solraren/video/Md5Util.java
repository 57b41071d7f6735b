/*
 * Computes MD5 digests as 32-character lowercase hex strings. The String overload hashes the
 * text's bytes in the platform default encoding. Null is returned if the digest cannot be
 * computed.
 */
package com.solraren.video;

import java.security.MessageDigest;

public class Md5Util {
	
	public final static String md5(String text){
	       return md5(text.getBytes());
	 }

	 public final static String md5(byte[] bytes){
		  char hex[]={
			  			'0','1','2','3','4','5','6','7','8','9',
			  			'a','b','c','d','e','f'
		  			 };
		  try {
		    MessageDigest messageDigest =
		    			MessageDigest.getInstance("MD5");
		    messageDigest.update(bytes);
		    byte[] digest=messageDigest.digest();
		    int len=digest.length;
		    char str[]=new char[len*2];
		    int index=0;
		    for(int i=0;i<len;i++){
		     byte byte0=digest[i];
		     // Each digest byte yields two characters, high nibble first; for example, byte 0x3f
		     // becomes "3f". The mask removes the sign extension from negative bytes.
		     str[index++]=hex[byte0 >>>4 &0xf];
		     str[index++]=hex[byte0 &0xf];
		    }
		   return new String(str);
		  } catch (Exception e) {
			  e.printStackTrace();
		   return null;
		  }
	 }
}
