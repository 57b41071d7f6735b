/*
 * When the now/next guide fetch finishes, queues LiveFragment's message 257 for 100 ms later,
 * replacing any still queued, so every channel page rebinds its guide text.
 */
package com.solraren.phone;

import com.solraren.fetch.FetchListener;

class PostersLoadListener implements FetchListener {

	final LiveFragment owner;
	
	PostersLoadListener(LiveFragment outer) {
		owner = outer;
	}
	
	@Override
	public void onStart() {
	}

	@Override
	public void onFinish() {

    	if (owner.handler != null) {
    		// 257: program guide data loaded
    		owner.handler.removeMessages(257);
    		owner.handler.sendEmptyMessageDelayed(257, 100);
    	}
	}

}
