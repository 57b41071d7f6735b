/*
 * When the channel list fetch finishes, queues LiveFragment's message 256 for 100 ms later,
 * replacing any still queued. After the handler is nulled, nothing is queued.
 */
package com.solraren.phone;

import com.solraren.fetch.FetchListener;

class ChannelsLoadListener implements FetchListener {
	
	final LiveFragment owner;
	
	ChannelsLoadListener(LiveFragment outer) {
		owner = outer;
	}
	
    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    	if (owner.handler != null) {
    		// 256: channel list loaded
    		owner.handler.removeMessages(256);
    		owner.handler.sendEmptyMessageDelayed(256, 100);
    	}
    }

}
