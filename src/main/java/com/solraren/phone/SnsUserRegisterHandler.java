/*
 * Drives the register-then-login flow of ActivitySNSUserRegister. A successful registration logs
 * in with the pending username and password. A successful login saves them and, after 3000 ms,
 * sends 256 to open the user info page. Failures close the loading dialog and show the error.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.common.AppSettings;
import com.solraren.sns.SNSManager;

class SnsUserRegisterHandler extends Handler {
    final ActivitySNSUserRegister activity;

    SnsUserRegisterHandler(final ActivitySNSUserRegister formActivity) {
        activity = formActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 160956417:
            activity.loadingDialog.show(R.string.sns_register_success);
            // Needs pendingUsername and pendingPassword to be set on the activity before this
            // result arrives.
            SNSManager.getInstance().login(activity.pendingUsername, activity.pendingPassword);
            break;
        case 160956418:
            activity.loadingDialog.dismiss();
            String errorMessage = (String) message.obj;
            activity.showToast("注册失败:"+errorMessage);
            break;
        // Credentials are saved only when both are set, and the page change is delayed 3000 ms
        // through the activity's messageHandler.
        case 161021953:
            activity.loadingDialog.show(R.string.sns_register_login_success);
            //保存用户登录信息
            if(activity.pendingUsername!=null && activity.pendingPassword!=null) {
                AppSettings.setUserName(activity, activity.pendingUsername);
                AppSettings.setUserPassword(activity, activity.pendingPassword);
            }
            // go to the user info page after a short delay
            activity.messageHandler.sendEmptyMessageDelayed(256, 3000);
            break;
        case 161021954:
            activity.loadingDialog.dismiss();
            activity.showToast((String) message.obj);
            activity.openAccountHelp();
            break;
        // Reached from the delayed message sent after login success.
        case 256:
            activity.goToUserInfo();
            break;
        default:
            break;
        }
    }
}
