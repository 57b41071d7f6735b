/*
 * One guide entry with start, optional end, title and http link; toString gives "HH:mm title", or
 * just the title without a start.
 */
package com.solraren.epg;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Program {
	public Date startTime;
	public Date endTime=null;
	public String title;
	public String url = null;
	
	@Override
	public String toString() {
		String r="";
		try {
			if (startTime==null) {
				r = title;
			} else {
				SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
				r=sdf.format(startTime)+" "+title;
			}
		} catch (Exception e) {
			r="";
		}
		return r;
	}
	
}
