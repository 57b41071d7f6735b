/*
 * Reacts to login and third-party auth results for ActivitySNSUserLogin. On login success it saves
 * the entered credentials and leaves the page; on failure it shows the message and opens account
 * help. The auth results log in or register with SNSManager using the QQ auth manager's open id
 * and app key.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.common.AppSettings;
import com.solraren.sns.QqAuthManager;
import com.solraren.sns.SNSManager;

class SnsUserLoginHandler extends Handler {
    final ActivitySNSUserLogin activity;

    SnsUserLoginHandler(final ActivitySNSUserLogin formActivity) {
        activity = formActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        // Credentials are saved only when the activity set both fields; otherwise the page still
        // closes but nothing is stored.
        case 161021953:
            activity.showToast("登录成功");
            //保存用户登录信息
            if(activity.savedUsername!=null && activity.savedPassword!=null) {
                AppSettings.setUserName(activity, activity.savedUsername);
                AppSettings.setUserPassword(activity, activity.savedPassword);
            }
            activity.goBack();
            break;
        case 161021954:
            activity.showToast((String) message.obj);
            activity.openAccountHelp();
            break;
        case 160956417:
            SNSManager.getInstance().login(QqAuthManager.getInstance().getOpenId(), QqAuthManager.getInstance().getAppKey());
            break;
        case 160956433:
        	// Registration passes an empty string as the third argument and the auth nickname as
        	// the fourth.
        	SNSManager.getInstance().register(QqAuthManager.getInstance().getOpenId(), QqAuthManager.getInstance().getAppKey(), "", QqAuthManager.getInstance().getNickname());
            break;
        case 160956434:
            SNSManager.getInstance().login(QqAuthManager.getInstance().getOpenId(), QqAuthManager.getInstance().getAppKey());
            break;
        case 161021955:
            activity.openAccountHelp();
            break;
        default:
            break;
        }
    }
}
