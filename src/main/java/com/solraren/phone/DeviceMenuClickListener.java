/*
 * Acts on the choice made in the menu built by showDeviceMenu, using the fragment's
 * selectedDevice. Afterwards it dismisses and clears deviceMenu. Nothing happens while
 * selectedDevice is null, including the dismiss.
 */
package com.solraren.phone;

import android.view.View;

import com.solraren.common.ButtonClickListener;

class DeviceMenuClickListener implements ButtonClickListener {

    final MainMenuChatFragment fragment;    
    DeviceMenuClickListener( MainMenuChatFragment fragment ){
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(View view, int id, int resid ) {
        
        if( fragment.selectedDevice != null ){
            // Id 0 opens remote control by serviceName and address for an entry with fileInfo. For
            // a contact whose owner code is 1, it opens by contact platform with startType true. A
            // contact with any other code opens nothing. Any other id opens the file explorer by
            // contact alias.
            if( id == 0 ) {
                if( fragment.selectedDevice.fileInfo != null ){
                    fragment.openRemoteControl( fragment.selectedDevice.fileInfo.serviceName, fragment.selectedDevice.fileInfo.address, false );
                }else if( fragment.selectedDevice.contact != null && fragment.selectedDevice.contact.owner.getCode().shortValue() == 1 ){
                	fragment.openRemoteControl(fragment.selectedDevice.contact.platform, null, true);
                }
            }else{
                if( fragment.selectedDevice.contact != null ){                    
                    fragment.openFileExplorer(fragment.selectedDevice.contact.alias);
                }
            }
            if( fragment.deviceMenu != null ){
                fragment.deviceMenu.dismiss();
                fragment.deviceMenu = null;
            }
        }
    }
    
}
