/*
 * Plain record of one segment, with every field kept as a string. toString prints them on a single
 * newline-terminated line.
 */
package com.solraren.video;

public class Segment {

	String size;
	String key;
	String key2;
	String index;
	String duration;
	
	@Override
	public String toString() {
		String ret;
		ret = " no:"+this.index+" size:"+this.size+" duration:"
				+this.duration+" k:"+this.key+" k2:"+this.key2+"\n";
		return ret;
	}
}
