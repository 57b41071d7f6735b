/*
 * Relays the end of a fetch to ActivityAbout's handler: after a 100 ms delay it posts
 * upgradeFoundWhat when the update-check thread reports an update, otherwise noUpgradeWhat.
 * onStart does nothing.
 */
package com.solraren.phone;

import com.solraren.fetch.FetchListener;

class AboutConnectionListener implements FetchListener {
    final ActivityAbout activity;
    AboutConnectionListener( ActivityAbout activity ){
        this.activity = activity;
    }
    
    @Override
    public void onStart() {}

    @Override
    public void onFinish() {
        // A null handler sends nothing at all, while a null update-check thread falls through to
        // noUpgradeWhat.
        if( activity.updateCheckThread != null && activity.updateCheckThread.isUpdate() && activity.handler != null ){
            activity.handler.sendEmptyMessageDelayed(ActivityAbout.upgradeFoundWhat, 100L);
        }else if( activity.handler != null ){
            activity.handler.sendEmptyMessageDelayed(ActivityAbout.noUpgradeWhat, 100L);
        }
    }
}
