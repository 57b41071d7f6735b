/*
 * Listens on one WebRTC data channel for one peer. Each incoming binary message is decoded into a
 * command code, a JSON parameter object and a byte payload, which are forwarded to the FileSender
 * bound to this channel. A FILE_INFO message creates a new receiving FileSender and dispatches it
 * to the service, while setTransfer binds an outgoing one instead. A ChannelTask set through
 * setTask runs when the channel reaches OPEN. Any other state detaches the observer, then removes
 * the peer's session from the service map and disposes it.
 */
package com.solraren.sns.file.service;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.DataChannel.Buffer;
import org.webrtc.DataChannel.Observer;
import org.webrtc.DataChannel.State;

import com.solraren.sns.file.FileInfo;
import com.solraren.sns.file.FileSender;
import com.solraren.sns.file.MessageType;
import com.solraren.sns.file.TransferStore;
import com.solraren.sns.SNSManager;
import com.lanvitia.user.util.Logger;

/**
 * <pre>
 * 继承WebRTC的DataChannel.Observer接口，用于监听消息的传输状态、传输事件。
 * 
 * 实现了DataChannel.Observer对象，重写了onStateChange、onMessage事件处理方法。
 * onStateChange：用于通道状态变化的处理。
 * onMessage：用于数据通道的消息接收、处理。
 * </pre>
 */
public class FileChannelObserver implements Observer {
	/**
	 * Set once a FILE_INFO message has created the transfer; read through isHeaderReceived.
	 */
	private boolean headerReceived;
	private boolean ready;
	private DataChannel channel;
	private PeerSession session;
	private String peerKey;
	private FileSender transfer;
	/**
	 * Pending work that runPendingTask runs when the channel opens; the finish tasks clear it
	 * themselves before they start sending.
	 */
	private ChannelTask task;
	final SNSFileTransService service;

	/**
	 * 构造函数
	 *
	 * @param service SNSFileTransService实例
	 * @param remoteChannel WebRTC的Channel
	 * @param con a peer's connections.
	 * @param peerKey 远程设备ID
	 */
	public FileChannelObserver(final SNSFileTransService service, final DataChannel remoteChannel, final PeerSession con, final String peerKey) {
		this.service = service;
		headerReceived = false;
		ready = false;
		channel = null;
		session = null;
		this.peerKey = null;
		transfer = null;
		task = null;
		// The fields reset above are then assigned from the arguments; peerKey is also the key
		// used to remove the session from service.connections when the channel closes.
		channel = remoteChannel;
		session = con;
		this.peerKey = peerKey;
	}

	/**
	 * 一条连接对应多个数据通道，每一个数据通道负责具体的消息发送、传输任务。
	 * runPendingTask 用于执行数据通道进行中的任务。
	 */
	private void runPendingTask() {
		if (task != null) {
			task.execute();
		}
	}

	/**
	 * 设置文件传输实例，并将通道数据对象赋予给文件传输实例。
	 */
	public void setTransfer(final FileSender transfer) {
		this.transfer = transfer;
		// A null transfer only unbinds, and no channel is handed to it.
		if (transfer != null) {
			this.transfer.setDataChannel(channel);
		}
	}

	/**
	 * 交给SNSFileTransService处理，使对应通道执行相关任务。
	 */
	public void dispatchToService(final PeerSession connection, final FileChannelObserver channelObserver) {
		service.notifyListener(connection, channelObserver);
	}

	/**
	 * 为数据通道，设置任务对象。
	 */
	public void setTask(final ChannelTask task) {
		this.task = task;
	}

	/**
	 * 一个完整的文件传输由若干数据通道消息组成，其中每一个消息的格式如下：
	    魔数：TransferStore.magic
	    4-Byte：保留（跳过）
	    4-Byte：JSON长度
	    4-Byte：byteMsg长度
	    JSON数据：按TransferStore.charset编码的字符串
	    bytes正文
	 */	
	public void parseBuffer(final Buffer buffer) throws UnsupportedEncodingException, JSONException {
		ByteBuffer buf = buffer.data;
		// The frame size is the buffer's capacity, not its remaining bytes, so the whole backing
		// buffer is treated as one message read from its current position.
		int length = buf.capacity();
		// Anything shorter than the 16-byte header counted by the length check below is rejected
		// before any read.
		if (length < 16) {
			throw new RuntimeException("非法数据");
		}
		// Each magic byte must match in order; the first mismatch throws.
		for (byte b : TransferStore.magic) {
			if (b != buf.get()) {
				throw new RuntimeException("非法数据");
			}
		}
		// skip 4 bytes
		buf.getInt();
		// get json length
		final int jsonLen = buf.getInt();
		// get byte array length
		final int byteLen = buf.getInt();
		// jsonLen must be positive and byteLen non-negative, and the header plus both parts must
		// equal the capacity exactly. Example: jsonLen 40 and byteLen 100 pass only when the
		// capacity is 156.
		if (jsonLen <= 0 || byteLen < 0 || jsonLen + byteLen + 16 != length) {
			throw new RuntimeException("长度非法");
		}

		// 从buf中获取json格式数据，将其转变为字符串。
		final byte[] bytes = new byte[jsonLen];
		// After this read the position sits at the start of the byte payload, which
		// dispatchMessage receives together with byteLen.
		buf.get(bytes);
		String json = new String(bytes, TransferStore.charset);
		JSONObject jsonObject = new JSONObject(json);

		// 获取消息中包含的类型信息。
		short msgType = (short) jsonObject.getInt("cmd");
		// A missing "cmd" or "parm" key makes the org.json getter throw JSONException, which
		// onMessage catches.
		JSONObject param = jsonObject.getJSONObject("parm");

		// 根据类型码获取消息类型。
		MessageType type = MessageType.fromCode(msgType);
		// A code with no matching MessageType rejects the whole message.
		if (type == null) {
			throw new RuntimeException("非法数据");
		}
		

		// 判断消息码是否代表就是传输文件信息。
		if (type.compareTo(MessageType.FILE_INFO) == 0) {
			// 当前消息是传输文件信息，
			// 则构造一个文件传输对象。
			FileInfo info = new FileInfo();
			info.readJson(param);
			// A FILE_INFO message replaces any transfer already bound to this observer. The new
			// FileSender is built from this device's name, the peer key, the paths in the message
			// and the service's files directory.
			transfer = new FileSender(SNSManager.getInstance().getDeviceName(), peerKey, info.getLocalPath(), info.getRemotePath(), service.filesDir, false);
			// 将当前对象的channel赋值给文件传输对象。
			transfer.setDataChannel(channel);
			
			// 标记文件头部信息已经被接收。
			setHeaderReceived(true);
			
			// 将传输实例交给服务处理。
			SNSFileTransService.dispatchTransfer(false, transfer);
		}
		
		// The FILE_INFO message is forwarded as well, so the new transfer also receives its own
		// header; messages that arrive while no transfer is bound are dropped.
		if (transfer != null) {
			transfer.dispatchMessage(type, param, buf, byteLen, session);
		}
	}

	public void setHeaderReceived(final boolean headerReceived) {
		this.headerReceived = headerReceived;
	}

	public boolean isHeaderReceived() {
		return headerReceived;
	}

	public DataChannel getChannel() {
		return channel;
	}

	public void setReady(final boolean ready) {
		this.ready = ready;
	}

	public void clearTask() {
		task = null;
	}

	/**
	 * 接收到消息时，对消息进行解析、处理。
	 */
	@Override
	public void onMessage(final Buffer buffer) {
		// Any failure while parsing, including the RuntimeExceptions for bad frames, is printed
		// and swallowed, so it does not propagate out of the channel callback.
		try {
			// 接收到数据时，通过数据通道回调，获取到Buffer对象。
			// 该对象中包含的是一个java.nio.ByteBuffer。
			parseBuffer(buffer);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通道状态变化时：通道打开则执行待办任务；否则移除连接，并释放连接资源。
	 */
	@Override
	public void onStateChange() {
		Logger.error("回调:onStateChange:" + channel.state() + ",完成.");
		// On OPEN the session's ready flag is cleared and this channel's own flag is set, and then
		// any pending task runs.
		if (channel.state() == State.OPEN) {
			this.session.ready = false;
			this.setReady(true);
			this.runPendingTask();
		}

		// Every other state, CONNECTING included, detaches this observer and tears down the peer's
		// session.
		if (channel.state() != State.OPEN) {
			this.setReady(false);
			channel.unregisterObserver();

			// 断开连接数据通道连接，释放资源。
			final PeerSession pc = service.connections.remove(peerKey);
			// remove returns null when the session is already gone from the map, and dispose is
			// then skipped.
			if (pc != null) {
				pc.dispose(true);
			}
		}
	}
}
