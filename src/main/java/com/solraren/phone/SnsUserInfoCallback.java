/*
 * Moves an upload result onto ActivitySNSUserInfo's message handler. It sends message 257 with the
 * returned URL, which SnsUserInfoHandler then stores as the head URL before saving.
 */
package com.solraren.phone;

import android.os.Message;

class SnsUserInfoCallback implements UploadCallback {
    final ActivitySNSUserInfo activity;
    SnsUserInfoCallback(ActivitySNSUserInfo formActivity) {
        activity = formActivity;
    }

    @Override
    public void onUploaded(String fileName, String fileNameUrl) {
        // With no handler on the activity, the result is dropped.
        if(activity.messageHandler!=null) {
            Message msg = new Message();
            msg.what = 257;
            msg.obj = fileNameUrl;
            activity.messageHandler.sendMessage(msg);
        }
    }
}
