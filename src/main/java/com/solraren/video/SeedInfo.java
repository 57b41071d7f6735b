/*
 * Plain data holder with package-private string fields and a list of StreamFile entries. toString
 * puts several fields on one line and then appends each StreamFile's own dump, which in turn lists
 * that file's segments.
 */
package com.solraren.video;

import java.util.ArrayList;
import java.util.List;

public class SeedInfo {
	String sessionKey;
	String key1;
	String seed;
	String key2;
	String tokenA = null;
	String tokenB = null;
	String tokenC = null;
	
	String sidPrefix = "";
	String sidSuffix = "";
	String thisSid = "";
	
	List<StreamFile> segments = new ArrayList<StreamFile>();
	
	@Override
	public String toString() {
		String ret;
		ret = " seed:"+this.seed+" key1:"+this.key1+" key2:"+this.key2
				+" skey:"+this.sessionKey+" thisSid:"+this.thisSid
				+"\n";
		
		for (int i=0; i<segments.size(); i++) {
			ret += segments.get(i).toString();
		}
		
		return ret;
	}
}
