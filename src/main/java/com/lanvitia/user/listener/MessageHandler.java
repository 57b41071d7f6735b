package com.lanvitia.user.listener;

import com.lanvitia.user.notification.Notification2;

/**
 * This is an abstract class, not an interface, so a subclass cannot also extend another class.
 */
public abstract class MessageHandler {
	
	/**
	 * 用户的消息处理方法, 由用户重写该方法
	 * @param notification 消息
	 */
	public abstract void handle(Notification2 notification);

}
