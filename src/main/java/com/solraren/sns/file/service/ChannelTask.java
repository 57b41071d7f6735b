/*
 * Base for work tied to one data channel: execute runs when the observer's channel opens, and
 * onChannelAssigned receives a peer session and a channel observer; subclasses share the service
 * reference.
 */
package com.solraren.sns.file.service;

/**
 * <pre>
 * 执行DataChannel相关任务。
 * 1. 从连接中获取一个可用的DataChannel。
 * 2. 将DataChannel与FileSender对象进行绑定。
 * 3. 通过DataChannel发送文件。
 * </pre>
 */
public abstract class ChannelTask {

	final SNSFileTransService service;

	public ChannelTask(final SNSFileTransService service) {
		this.service = service;
	}

	public abstract void execute();

	public abstract void onChannelAssigned(final PeerSession pc, final FileChannelObserver channel);
}
