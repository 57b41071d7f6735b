/*
 * Callbacks from DeviceSelector: the user picked this device itself, or a listed entry, which is
 * passed along with the selector that showed it.
 */
package com.solraren.phone;

public interface DeviceSelectorListener {
	public void onMyselfSelected();
	public void onRemoteDeviceSelected(DeviceSelector selector, String iconUrl, String serviceName);
	public void onLocalDeviceSelected(DeviceSelector selector, String serviceName);
}
