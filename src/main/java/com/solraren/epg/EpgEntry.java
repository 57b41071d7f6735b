package com.solraren.epg;

/**
 * Result of EpgManager.getNowAndNext. next is null when the day holds a single program.
 */
public class EpgEntry {
	public Program current;
	public Program next;

}
