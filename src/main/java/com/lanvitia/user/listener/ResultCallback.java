package com.lanvitia.user.listener;

import com.lanvitia.user.notification.Notification2;

/**
 * errorMessage is an Object, so implementers must check its type before casting.
 */
public interface ResultCallback {

	/**
	 * 结果处理方法
	 * @param notification 通知对象
	 * @param errorMessage 错误信息对象
	 */
	void onResult(Notification2 notification, Object errorMessage);
}
