/*
 * Mutable record of one discovered service, its address and last-seen time.
 */
package com.solraren.discovery;

public class Device {
	public String serviceName;
	public String displayName;
	public String address;
	public String tag;
	public long lastSeen;
}
