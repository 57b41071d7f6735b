/*
 * Mutable per-link snapshot NetworkMonitor fills in; fields start null or zero.
 */
package com.solraren.common;

class NetworkStatus
{
	ConnectionState state;

   String        ip;
   String        ssid;
   int         signalLevel;
}
