/*
 * Broadcast receiver tied to a ListenNetStateService: on a connectivity-change broadcast it
 * refreshes that service's connectivityManager and networkInfo fields, then logs the active
 * network's type name or that no network is available.
 */
package com.lanvitia.user.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanvitia.user.util.Logger;

class NetStateReceiver extends BroadcastReceiver{

	final ListenNetStateService service;
	
	NetStateReceiver(ListenNetStateService service){
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			Logger.debug("网络状态已经改变");
			this.service.connectivityManager = (ConnectivityManager)this.service.getSystemService(Context.CONNECTIVITY_SERVICE);
			this.service.networkInfo = this.service.connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no active network, so the null check
			// must run before isAvailable.
			if(this.service.networkInfo != null && this.service.networkInfo.isAvailable()){
				Logger.debug("当前网络名称："+this.service.networkInfo.getTypeName());
			}else{
				Logger.debug("没有可用网络");
			}
		}
	}

}
