/*
 * Runs ActivitySNSUserInfo's responses to async results on the handler's thread. These are:
 * reloading user info, showing the thumbnail, success or failure toasts for edits, logout, and the
 * head upload and photo pick steps.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solraren.common.AppSettings;
import com.solraren.sns.SNSManager;

class SnsUserInfoHandler extends Handler {
    final ActivitySNSUserInfo activity;
    
    SnsUserInfoHandler(final ActivitySNSUserInfo formActivity) {
        activity = formActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 161087493:
            activity.loadUserInfo();
            break;
        case 161087489:
            activity.showHead(SNSManager.getInstance().getThumbnail());
            break;
        case 161087494:
            Toast.makeText(activity, "修改成功", Toast.LENGTH_LONG).show();
            activity.hideLoading();
            break;
        case 161087495:
            Toast.makeText(activity, "修改失败", Toast.LENGTH_LONG).show();
            activity.hideLoading();
            break;
        case 161021955:
            Toast.makeText(activity, R.string.sns_logout_success, Toast.LENGTH_LONG).show();
            // Logout clears the stored password before leaving the page.
            AppSettings.setUserPassword(activity, "");
            activity.goBack();
            break;
           
        case 257:
        {
            String response = (String) message.obj;
            // A null or empty URL counts as a failed upload: the error toast shows, loading hides
            // and nothing is saved.
            if(response == null || response.length() == 0) {
                Toast.makeText(activity, "头像上传失败", Toast.LENGTH_LONG).show();
                activity.hideLoading();
                break;
            }
            // The URL is set on the activity before saveUserInfo runs.
            activity.headUrl = response;
            activity.saveUserInfo();
        }
        break;
        case 256:
        {
            // Closes the photo menu if one exists, then loads the head image from the path carried
            // in the message.
            if(activity.photoMenu!=null)
                activity.photoMenu.dismiss();
            String remotePath = (String) message.obj;
            activity.loadHead(remotePath);
        }
            break;
        default:
            break;
        }
    }
}
