/*
 * Hands a scanned string to the fragment's handler as message 256, where MainChatHandler treats it
 * as a device id. Nothing is sent once onDestroy has nulled the handler.
 */
package com.solraren.phone;

import android.os.Message;

import com.google.zxing.client.android.f;

class ScanResultListener implements f {
    
    final MainMenuChatFragment fragment;
    
    ScanResultListener( MainMenuChatFragment fragment ){
        this.fragment = fragment;
    }

    @Override
    public void a( String uri ) {
    	if( fragment.handler != null ){
    		Message msg = new Message();
    		msg.what = 256;
    		msg.obj = uri;
    		fragment.handler.sendMessage(msg);
    	}
    }
}
