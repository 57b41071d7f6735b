/*
 * Callback contract for a discovered service appearing or expiring, keyed by name and address.
 */
package com.solraren.discovery;

public interface DeviceListener {

	 void onDeviceAdded(String serviceName, String address);
	 void onDeviceRemoved(String serviceName, String address);
}
