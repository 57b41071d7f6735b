/*
 * Steps ActivityStartup through launch. A message with what 1 carries a request result, sorted by
 * arg1, with arg2 1 as the only handled case. One result parses the categories and the other runs
 * checkUpdate; both can post 257, which sets polling and schedules a poll, and 256 opens the main
 * screen.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.media.MediaRepository;

class StartupHandler extends Handler {
    final ActivityStartup activity;
    
    StartupHandler(ActivityStartup formActivity) {
        activity = formActivity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 256:
            activity.goToMain();
            break;
        case 257:
            activity.polling = true;
            activity.schedulePoll();
            break;
        case 1:
            switch (msg.arg1) {
            case 36865:
                switch (msg.arg2) {
                case 1:
                    String jsonText =  (String) msg.obj;
                    
                    // Categories are parsed before 257 is posted, so they are in place when
                    // polling starts.
                    MediaRepository.parseCategories(jsonText);
                    
                    sendEmptyMessage(257);
                    
                    break;
                }
                break;
            case 36866:
                switch (msg.arg2) {
                case 1:
                    // When checkUpdate returns true, this path schedules no poll.
                    if(!activity.checkUpdate()) {
                        sendEmptyMessage(257);
                    }
                    break;
                }
                break;
            }
            break;
        
        }
    }
}
