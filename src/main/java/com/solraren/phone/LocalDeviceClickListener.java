/*
 * Handles a tap on a local device button from DeviceSelector. It reads back the Device stored in
 * the button's tag and passes that device's serviceName and address to the selector's listener.
 */
package com.solraren.phone;

import android.view.View;

import com.solraren.discovery.Device;

class LocalDeviceClickListener implements View.OnClickListener {
	final DeviceSelector selector;

	LocalDeviceClickListener(DeviceSelector parent) {
		this.selector = parent;
	}
	
	@Override
	public void onClick(View v) {
		try {
			Device device = (Device) v.getTag();
			
			if (selector.listener != null) {
				selector.listener.onRemoteDeviceSelected(selector, device.serviceName, device.address);
			}
		} catch (Exception e) {
			// A missing or wrongly typed tag throws inside the try; the exception is printed and
			// the tap is ignored.
			e.printStackTrace();
			
		}
	}
}
