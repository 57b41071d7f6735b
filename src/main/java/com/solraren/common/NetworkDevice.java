/*
 * Network link kinds NetworkMonitor distinguishes: Wi-Fi or Ethernet.
 */
package com.solraren.common;

public enum NetworkDevice
{
   NETWORK_DEV_WIFI,
   NETWORK_DEV_ETH
}
