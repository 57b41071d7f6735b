/*
 * Holds one stream variant and its ordered Segment list. totalSize is a string that
 * TotalSizeComparator parses as an int. toString dumps the header fields and then each segment.
 */
package com.solraren.video;

import java.util.ArrayList;
import java.util.List;

public class StreamFile {

	String streamType;
	String fileName;
	String originalName;
	String totalSize;
	List<Segment> segments = new ArrayList<Segment>();
	
	@Override
	public String toString() {
		String ret;
		ret = " filedorgstr:"+this.originalName+"\n filedstr:"+this.fileName
				+"\n stype:"+this.streamType+" totalsize:"+this.totalSize
				+"\n";
		
		for (int i=0; i<segments.size(); i++) {
			ret += segments.get(i).toString();
		}
		
		return ret;
	}
}
