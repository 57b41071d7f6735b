package com.solraren.epg;

/**
 * Result of getNowAndNext. next is null when the day holds a single program.
 */
public class NowNext {
	public Program current;
	public Program next;

}
