/*
 * Handles a tap on a remote device button from DeviceSelector. It reads back the SnsDevice stored
 * in the tag and passes that device's platform string to the selector's listener.
 */
package com.solraren.phone;

import android.view.View;

import com.solraren.sns.SnsDevice;

class RemoteDeviceClickListener implements View.OnClickListener {
	final DeviceSelector selector;

	RemoteDeviceClickListener(DeviceSelector parent) {
		this.selector = parent;
	}
	
	@Override
	public void onClick(View v) {
		try {
			SnsDevice device = (SnsDevice) v.getTag();
			
			if (selector.listener != null) {
				selector.listener.onLocalDeviceSelected(selector, device.platform);
			}
		} catch (Exception e) {
			// A missing or wrongly typed tag is caught here, printed and the tap is ignored.
			e.printStackTrace();
			
		}
	}
}
