/*
 * Task that, when given a channel, takes the first queued FileSender from the service's pending
 * list, binds it to a channel acquired from the connection and starts sending; its execute does
 * nothing.
 */
package com.solraren.sns.file.service;

import com.solraren.sns.file.FileSender;
import com.lanvitia.user.util.Logger;

/**
 * 每一个链接下面都维护多个数据通道，而每一个文件传输任务都会从连接中申请一个数据通道。
 * 该类用于获取从属于当前链接的可用传输通道，如果返回是可以用的，则直接利用该通道进行数据传输。
 */
class IdleChannelTask extends ChannelTask {
	final SNSFileTransService service4;

	IdleChannelTask(final SNSFileTransService service, final SNSFileTransService service4) {
		super(service);
		this.service4 = service4;
	}

	/**
	 * 判断等待队列中是否有等待的文件传输，如果有，则从等待队列中取出一个传输实例。
	 */
	@Override
	public void onChannelAssigned(final PeerSession connection, final FileChannelObserver channel) {
		// The channel passed in is not used; a channel is acquired from the connection instead.
		// The queue head is removed only if a channel was obtained, so a queued transfer stays
		// queued when no channel is free.
		if (service4.pendingTransfers.size() > 0) {
			// 从等待队列中取出一个传输实例。
			FileChannelObserver channelObserver = connection.acquireChannel();
			final FileSender transfer = channelObserver != null ? service4.pendingTransfers.remove(0) : null;
			if (channelObserver != null && transfer != null) {
				// 将观察者实例与文件传输实例进行绑定。
				channelObserver.setTransfer(transfer);

				// 通过该通道开始文件传输。
				transfer.startSending(channelObserver, connection);
			}
			// Logged whenever the queue was non-empty, even when no channel was obtained.
			Logger.error("获取到一个可用的DataChannel...开始发送文件");
		}
	}

	@Override
	public void execute() {
	}
}
