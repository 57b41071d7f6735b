/*
 * Deferred start of one transfer on one channel: execute clears the task from the channel and
 * calls startSending with the connection captured at construction; onChannelAssigned does nothing.
 */
package com.solraren.sns.file.service;

import com.solraren.sns.file.FileSender;

/**
 * 数据通道任务：通道可用时，用该通道开始文件传输。
 */
class ReceiveFinishTask extends ChannelTask {
	final SNSFileTransService service3;
	private final FileChannelObserver channel;
	private final FileSender transfer;
	private final PeerSession connection;

	ReceiveFinishTask(final SNSFileTransService service, final SNSFileTransService service3, final FileChannelObserver channel, final FileSender transfer) {
		super(service);
		this.service3 = service3;
		this.channel = channel;
		this.transfer = transfer;
		// Captured when the task is created, so execute uses this session even if the service's
		// current connection changes before the channel opens.
		this.connection = service3.currentConnection;
	}

	@Override
	public void onChannelAssigned(final PeerSession connection, final FileChannelObserver channel) {
	}

	/**
	 * 清除通道上的任务，并通过该通道开始文件传输。（FileSender）
	 */
	@Override
	public void execute() {
		// Cleared first so the observer no longer holds this task once the transfer starts.
		channel.clearTask();
		transfer.startSending(channel, this.connection);
	}
}
