/*
 * Handles the result of a password change on the UI thread: on success it saves the new password
 * in SNSManager and AppSettings and closes the screen a second later, and on failure it shows the
 * reason when one is given.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.common.AppSettings;
import com.solraren.sns.SNSManager;

class ChangePasswdHandler extends Handler {
	final ActivitySNSUserChangePasswd activity;
	
	ChangePasswdHandler(ActivitySNSUserChangePasswd activity) {
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		
		switch(msg.what) {
		case 160956419: {
			
			activity.loadingDialog.dismiss();
			activity.showToast("修改成功");
			
			//更新设置项
			String passwd = activity.newPasswordInput.getText().toString();
			// The password is read from the input field when the reply arrives, so whatever the
			// field holds at that moment is what gets saved.
			SNSManager.getInstance().setPassword(passwd);
			AppSettings.setUserPassword(activity, passwd);
			
			//延迟关闭Activity
			this.sendEmptyMessageDelayed(256, 1000L);
			
			break;
		}
		case 160956420: {
			
			activity.loadingDialog.dismiss();
			String reason = (String)msg.obj;
			if(reason != null) {
				activity.showToast("修改失败:"+reason);
			}else{
				activity.showToast("修改失败");
			}
			break;
		}
		
		// Posted by the success branch with a 1000 ms delay so the toast can be seen before the
		// activity closes.
		case 256: {
			activity.closeActivity();
			break;
		}
			
		}
	}
}
