/*
 * One date's program list, with the uptime millis of its last refresh.
 */
package com.solraren.epg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DaySchedule {
	public Date date;
	public List<Program> programs=new ArrayList<Program>();
	public long updatedAt=0;
}
