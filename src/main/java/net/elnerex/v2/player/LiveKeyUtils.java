package net.elnerex.v2.player;

import com.solraren.common.UrlParams;

public class LiveKeyUtils {
	
	static{
		try {
			System.loadLibrary("elnerex2.0");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	static native String getPlayLiveKey(String timestamp);
	
	public static String currentLiveKey(){
		// The timestamp is the epoch-millisecond value of UrlParams.getCurrentDate(), as a decimal
		// string.
		String timestamp = Long.toString(UrlParams.getCurrentDate().getTime());
		return getPlayLiveKey(timestamp);
	}
}
