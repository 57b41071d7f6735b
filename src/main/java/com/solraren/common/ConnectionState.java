/*
 * Connection states a NetworkMonitor reports, from disconnected through connected.
 */
package com.solraren.common;

public enum ConnectionState
{
   NETWORK_STAT_DISCONNECT,
   NETWORK_STAT_CONNECTING,
   NETWORK_STAT_CONNECTED
}
