/*
 * Receives NetworkMonitor reports of state, device and Wi-Fi signal level.
 */
package com.solraren.common;

public interface NetworkListener{

	public void onNetworkChanged(ConnectionState state, NetworkDevice device,int signalLevel);
}
