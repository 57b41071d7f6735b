/*
 * Turns a tap on the device list into the fragment's device menu. The row position indexes
 * fragment.devices directly, so that list must match what the adapter shows.
 */
package com.solraren.phone;

import android.view.View;
import android.widget.AdapterView;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final MainMenuChatFragment fragment;
    DeviceItemClickListener( MainMenuChatFragment fragment ){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int pos, long id ) {
        ContactEntry device = fragment.devices.get(pos);
        fragment.showDeviceMenu(device);
    }
}
