/*
 * Wraps each incoming WebRTC data channel in a FileChannelObserver, registers that observer for
 * the channel's events and adds it to the session's channel list, so one peer session can gather
 * several channels.
 */
package com.solraren.sns.file.service;

import org.webrtc.DataChannel;

import com.lanvitia.user.util.Logger;

/**
 * 实现ChannelListener接口，onDataChannel()方法用于接收数据通道。
 * 
 * 一个链接可以允许多个数据通道，该类负责为获取到的数据通道创建观察者。
 */
class DataChannelCallback implements ChannelListener {
	final SNSFileTransService service;
	private final String remoteId;
	private final PeerSession connection;

	DataChannelCallback(final SNSFileTransService service, final String remoteId) {
		this.service = service;
		this.remoteId = remoteId;
		// The session is captured once, at construction, from the service's current connection;
		// channels that arrive later are added to this session even if the service's current
		// connection has changed.
		this.connection = service.currentConnection;
	}

	@Override
	public void onDataChannel(final DataChannel channel) {
		Logger.error("getDataChannel:" + channel.label());

		// 为数据通道创建观察者。
		FileChannelObserver observer = new FileChannelObserver(service, channel, this.connection, remoteId);

		// 对数据对象进行消息监听。
		channel.registerObserver(observer);

		// 将通道数据对象收集起来。
		this.connection.channels.add(observer);
	}
}
