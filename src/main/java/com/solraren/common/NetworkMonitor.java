/*
 * Polls the network once a second on its own looper thread and tells a NetworkListener which
 * device is in use and whether it is connected. run prepares the looper and a NetworkHandler whose
 * timed messages call checkNetwork. That method fills two NetworkStatus objects, for Wi-Fi from
 * ConnectivityManager and WifiManager and for Ethernet by parsing netcfg output, and prefers
 * connected Ethernet. The handler field stays null until run starts; sending it message 2 stops
 * the thread.
 */
package com.solraren.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

public class NetworkMonitor extends Thread
{
   private NetworkStatus ethStatus;
   private NetworkStatus wifiStatus;
   private NetworkDevice currentDevice;
   private ConnectionState currentState;
   private boolean changed;
   private NetworkListener listener;
   private Context context;

   NetworkHandler handler;

   public NetworkMonitor(Context context,NetworkListener listerner) {
	   super();
       ethStatus = new NetworkStatus();
       wifiStatus = new NetworkStatus();
       currentDevice = NetworkDevice.NETWORK_DEV_WIFI;
       currentState = ConnectionState.NETWORK_STAT_DISCONNECT;
       changed = false;
       this.listener = listerner;
       this.context = context;
   }

   /**
    * Reads the int lowest byte first, e.g. 0x0101A8C0 becomes 192.168.1.1.
    */
   final private String ipToString (int ipv4)
   {
	  return new StringBuilder(
      ).append        (ipv4 & 0xff).append(".") //$NON-NLS-1$
       .append   ((ipv4 >>  8) & 0xff).append(".") //$NON-NLS-1$
       .append   ((ipv4 >> 16) & 0xff).append(".") //$NON-NLS-1$
       .append   ((ipv4 >> 24) & 0xff)
      .toString();
   }

   /**
    * True when "up" appears anywhere in the line; a null line throws inside the try and yields
    * false.
    */
   private boolean isInterfaceUp (String iface)
   {
      boolean flag = false;

      try
      {
         if ( iface.indexOf("up"   ) != -1 ) flag = true; //$NON-NLS-1$
      } catch (Exception e) {
      }

      return flag;
   }

   private String parseIpAddress (String iface)
   {
      String ip = "0.0.0.0"; //$NON-NLS-1$

      try
      {
         iface = iface.trim();
         iface = iface.substring(iface.indexOf(" ")).trim(); //$NON-NLS-1$
         iface = iface.substring(iface.indexOf(" ")).trim(); //$NON-NLS-1$
         ip    = iface.substring(0,iface.indexOf("/")); //$NON-NLS-1$
      } catch (Exception e) {
      }

      return ip;
   }

   /**
    * Returns the first line's last space-separated field that is 17 characters long and not all
    * zeros, or null when none matches or the command fails.
    */
   public static String getMacAddress() {
	   String macStr = null;
	   Process pid = null;
	   BufferedReader in = null;
	      try
	      {
	    	  pid = Runtime.getRuntime().exec ("netcfg"); //$NON-NLS-1$
	    	  in = new BufferedReader (new InputStreamReader (pid.getInputStream ()));
		      String line = null;
		      while ((line = in.readLine ()) != null)
		      {
		    	  line = line.trim();
		    	  
		    	  if(line.contains(" ")){
		    		  line = line.substring(line.lastIndexOf(" ")).trim();
		    		  if(line.length() == 17 && !line.equals("00:00:00:00:00:00")){
		    			  macStr = line;
		    			  break;
		    		  }  
		    	  } 
		      }

		      in.close();
	      } catch (Exception e) {
	    	  macStr = null;
	      } finally {
	    	  if (in != null) try { in.close(); } catch (Exception e) { }
	    	  if (pid != null) pid.destroy();
	      }

	      return macStr;
   }
   
   final void checkNetwork ()
   {
      ConnectionState state;
      NetworkDevice   device;

      // Wi-Fi state is read again after the netcfg scan only if Ethernet is down, and only then
      // are SSID and signal refreshed.
      updateWifiState();
      updateEthInfo();
      if (ethStatus.state != ConnectionState.NETWORK_STAT_CONNECTED) {
        updateWifiState();
        updateWifiInfo();
      }
      device = NetworkDevice.NETWORK_DEV_ETH;
      state  = ConnectionState.NETWORK_STAT_DISCONNECT;

      // Priority: connected Ethernet, then connected Wi-Fi, then connecting Wi-Fi; anything else
      // reports disconnected Wi-Fi.
      if (ethStatus.state == ConnectionState.NETWORK_STAT_CONNECTED) {
          device = NetworkDevice.NETWORK_DEV_ETH;
          state  = ConnectionState.NETWORK_STAT_CONNECTED;
      } else if (wifiStatus.state == ConnectionState.NETWORK_STAT_CONNECTED) {
          device = NetworkDevice.NETWORK_DEV_WIFI;
          state  = ConnectionState.NETWORK_STAT_CONNECTED;
      } else if (wifiStatus.state == ConnectionState.NETWORK_STAT_CONNECTING) {
          device = NetworkDevice.NETWORK_DEV_WIFI;
          state  = ConnectionState.NETWORK_STAT_CONNECTING;
      } else {
          device = NetworkDevice.NETWORK_DEV_WIFI;
          state  = ConnectionState.NETWORK_STAT_DISCONNECT;
      }

      // changed is false only before the first report, so the first check always notifies;
      // afterwards only a new device or state does, and signal changes alone are not reported.
      if (! changed || (currentDevice != device) || (currentState != state)) {			  
    	  android.util.Log.i("NETWORKCHECK", "Changed..."); //$NON-NLS-1$ //$NON-NLS-2$
          currentDevice = device;
          currentState  = state;
          if (listener !=null ){
        	  android.util.Log.i("NETWORKCHECK", " Notify..."); //$NON-NLS-1$ //$NON-NLS-2$
        	  listener.onNetworkChanged(currentState, currentDevice,getWifiSignal());
          }
          changed = true;
      }
   }

   private void updateWifiState ()
   {
      final ConnectivityManager manager;
      NetworkInfo info;
      NetworkInfo.State state;

      manager = (ConnectivityManager)
         context.getSystemService (Context.CONNECTIVITY_SERVICE);

      info  = manager.getNetworkInfo (ConnectivityManager.TYPE_WIFI);
      state = (info != null) ? info.getState () : null;

      if (state == NetworkInfo.State.CONNECTED) {
          wifiStatus.state = ConnectionState.NETWORK_STAT_CONNECTED;
      } else if (state == NetworkInfo.State.CONNECTING) {
          wifiStatus.state = ConnectionState.NETWORK_STAT_CONNECTING;
      } else {
    	  wifiStatus.state = ConnectionState.NETWORK_STAT_DISCONNECT;
      }
   }

   public int getWifiSignal(){
	   // 0 when Ethernet is current; otherwise 0 to 4 from the last updateWifiInfo, -1 when no
	   // scan result matched, or 0 before any update.
	   return (currentDevice == NetworkDevice.NETWORK_DEV_WIFI)? wifiStatus.signalLevel: 0;
   }
   
   public void updateWifiInfo ()
   {
      WifiManager  manager;
      WifiInfo     info;
      List<ScanResult> results;
      int signalLevel = -1;

      manager = (WifiManager) context.getSystemService (Context.WIFI_SERVICE);
      if (manager == null) return;
      info    = manager.getConnectionInfo ();
      wifiStatus.ssid = info.getSSID();
      wifiStatus.ip   = ipToString (info.getIpAddress ());

      results = manager.getScanResults ();

      if (results != null) {
	      for (ScanResult result: results) {
	         if (result.BSSID.equals (info.getBSSID ())) {
	        	// Matches the connected access point by BSSID and maps its RSSI onto five levels,
	        	// 0 to 4.
	        	signalLevel = WifiManager.calculateSignalLevel(result.level, 5);
	            break;
	         }
	      }
      }
      wifiStatus.signalLevel= signalLevel;
   }

   public void updateEthInfo ()
   {
      String info;
      String iface;
      Process pid = null;
      BufferedReader in = null;

      try
      {
         pid = Runtime.getRuntime ().exec ("netcfg"); //$NON-NLS-1$
         in = new BufferedReader (new InputStreamReader (pid.getInputStream ()));
         String line = null;
         while ((line = in.readLine ()) != null)
         {
        	info = line.toLowerCase();//$NON-NLS-1$
            // Only lines naming eth0 set the Ethernet state; without one, or if the command fails,
            // the earlier state stays, and a never-set null state counts as not connected.
            if (info.contains ("eth0".toLowerCase()))//$NON-NLS-1$
            {
               if (isInterfaceUp (info))
               {
                  iface = parseIpAddress (info);
            	  this.ethStatus.ip = iface; 
	              if (iface.equalsIgnoreCase ("0.0.0.0"))//$NON-NLS-1$
	               {
		            	 this.ethStatus.state = ConnectionState.NETWORK_STAT_DISCONNECT;
	               }
	               else
	               {
		            	 this.ethStatus.state = ConnectionState.NETWORK_STAT_CONNECTED;
	               }
               }
               else
               {
            	   this.ethStatus.state = ConnectionState.NETWORK_STAT_DISCONNECT;
               }
            }
            else if(info.contains ("wlan0".toLowerCase()))//$NON-NLS-1$
            {
               iface = parseIpAddress (info);
               this.wifiStatus.ip = iface;
            }
         }

         in.close ();
      } catch (Exception e) {
      } finally {
         if (in != null) try { in.close (); } catch (Exception e) { }
         if (pid != null) pid.destroy ();
      }
   }

   @Override
   public void run ()
   {	   
   	   try{
   		   // The looper must exist before the handler is created so the handler binds to this
   		   // thread; loop then blocks until message 2 quits it.
   		   Looper.prepare ();
   		   handler=new NetworkHandler(this);
   		   handler.sendEmptyMessage(1);
   		   Looper.loop ();
   	   }catch(Exception e){
   		   e.printStackTrace();
   	   }
	   android.util.Log.e("NETWORKCHECK", "run end...");	 //$NON-NLS-1$ //$NON-NLS-2$ 
   }
}
