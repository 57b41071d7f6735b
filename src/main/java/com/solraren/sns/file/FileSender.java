/*
 * Runs either side of a chunked file transfer over a WebRTC DataChannel, keeping progress in
 * TransferStore records so a transfer can resume. The sending side calls startSending. It reuses
 * or creates an upload record, splits the file, and sends FILE_INFO followed by the chunk list in
 * pages of up to ten. The receiving side passes each decoded message to dispatchMessage. FILE_INFO
 * looks up a resumable record, and complete FILE_SECTION pages are checked against the file size.
 * Then the next pending chunk is requested, or, once none remain, the fragments are merged and
 * FILE_FINISH is sent back. Every outgoing message goes through sendBytes, which waits on channel
 * back-pressure unless the shared paused flag is set.
 */
package com.solraren.sns.file;

import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsFileSystem;
import com.solraren.sns.file.service.FileChannelObserver;
import com.solraren.sns.file.service.PeerSession;
import com.solraren.sns.file.service.SNSFileTransService;
import com.lanvitia.user.util.Logger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.DataChannel.Buffer;
import org.webrtc.DataChannel.State;

public class FileSender {
	/**
	 * Set from the peer's FILE_INFO message. handleFileSection reads its size, id and paths, so
	 * FILE_INFO must arrive before the chunk lists.
	 */
	FileInfo fileInfo;
	public String fileId;
	/**
	 * Collects the chunks from successive FILE_SECTION pages. It is reset to null when the summed
	 * sizes do not match, so a resent set starts afresh.
	 */
	FileTransferInfo sectionGroup;
	PeerSession listener;
	/**
	 * Shared with sendBytes: while set, sendBytes skips the buffer wait and sends at once. It is
	 * set by notifyError and by pause and delete handling.
	 */
	AtomicBoolean paused = new AtomicBoolean(false);
	int waitInterval = 1000;
	TransferStore transferManager = null;
	public String peer;
	/**
	 * Set only in startSending. Its index field is used as the chunk count when paging chunk
	 * lists, both there and in resendSections.
	 */
	private FileChunkInfo splitResult = null;
	/**
	 * Record for the outgoing side. When it is non-null, pause and delete handling act on it
	 * before resumeRecord.
	 */
	DownloadFile sendRecord = null;
	DataChannel dataChannel = null;
	public String status = "等待中";
	public long speedLimit = 100;
	public long progress = 0;
	/**
	 * Record for the incoming side. It is either a stored unpaused task with the same file id or
	 * one created once the chunk list is complete.
	 */
	DownloadFile resumeRecord = null;
	/**
	 * Keyed by chunk id (sid); each list holds the data pieces received for that chunk, in arrival
	 * order.
	 */
	Map<String, List<SectionStream>> sectionStreams = new HashMap<String, List<SectionStream>>();
	Map<String, List<SectionStream>> sectionStreamsCopy = new HashMap<String, List<SectionStream>>();
	private final int bufferSize = 1024;
	/** 最后接收数据时间 */
	long lastActivityTime = 1;
	/** 每个分段已经接收的字节 */
	Map<String, Integer> receivedBytes = new HashMap<String, Integer>();
	String filePath;
	private String fileMd5;
	private String userName;
	private String sessionKey;
	private String cacheDir;
	private TransferCallback callback = null;
	private boolean upload;

	/**
	 * The url argument is stored as fileMd5. It becomes the send record's url and is compared with
	 * stored records to find a resumable one.
	 */
	public FileSender(String userName, String sessionKey, String filePath, String url, String cacheDir, boolean upload) {
		this.userName = userName;
		this.sessionKey = sessionKey;
		this.filePath = filePath;
		this.fileMd5 = url;
		this.cacheDir = cacheDir;
		this.upload = upload;
	}

	/**
	 * Parses the incoming FILE_INFO. refreshTasks(false) lists receiving-side tasks, and the first
	 * unpaused one with the same file id becomes resumeRecord, so its chunk states are reused
	 * later.
	 */
	private void handleFileInfo(JSONObject jsonData) {
		fileInfo = new FileInfo();
		fileInfo.readJson(jsonData);
		fileId = fileInfo.getFileId();

		for (DownloadFile file : transferManager.refreshTasks(false)) {
			if (file.getFileId().equals(fileInfo.getFileId()) && !file.isPaused()) {
				resumeRecord = file;
				break;
			}
		}
	}

	/**
	 * Only stores the data; nothing is written to disk here. It expects resumeRecord to be set by
	 * an earlier complete FILE_SECTION exchange. Any exception, including a JSON error, is printed
	 * and the piece is dropped.
	 */
	private void handleSectionData(JSONObject jsonData, byte[] data, int len) {
		try {
			if (!resumeRecord.isPaused()) {
				String fid = jsonData.getString("fid");
				String sid = jsonData.getString("sid");
				int spos = jsonData.getInt("spos");
				List<SectionStream> list = sectionStreams.get(sid);
				if (list == null) {
					// 新添加的传输分段
					lastActivityTime = System.currentTimeMillis();
					list = new ArrayList<SectionStream>();
					// A non-null previous list would mean two lists for one chunk. The check turns
					// that into an exception, which the catch below prints.
					List<SectionStream> replaced = sectionStreams.put(sid, list);
					if (replaced != null) {
						throw new RuntimeException(String.format("replaced FileStreamInfo is not null, fid=%s, sid=%s, replaced=%s", fid, sid, replaced));
					}
				}
				// Running byte total per chunk: for example, pieces of 1024, 1024 and 300 bytes
				// for one sid give 2348.
				Integer receivedLen = receivedBytes.get(sid);
				if (receivedLen == null) {
					receivedLen = len;
				} else {
					receivedLen += len;
				}
				receivedBytes.put(sid, receivedLen);
				list.add(new SectionStream(this, fid, sid, spos, data, len));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 给对方发送字节消息
	 * 
	 * @param msgData
	 * @return 是否发送成功
	 */
	boolean sendBytes(byte[] msgData) {
		// Loops until the channel's buffered amount is at most 1 MiB or the transfer is paused,
		// then sends once. It returns false if the channel is not open or the send is refused.
		boolean sendResult = false;
		while (true) {
			long remaining = dataChannel.bufferedAmount();
			if (remaining > 1048576L && !paused.get()) {
				// 缓冲区超出1MB时按超出量等待
				long pendingInterval = ((remaining - 1048576L)>>>10)+1;
				if (dataChannel.state() != State.OPEN) {
					// notifyError sets paused only when a callback exists. The loop ends only once
					// paused is set or the buffer drains.
					notifyError("dataChannel closing...");
				}
				try {
					TimeUnit.MILLISECONDS.sleep(pendingInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				if (dataChannel.state() == State.OPEN) {
					// The true flag sends the payload as binary rather than text.
					sendResult = dataChannel.send(new Buffer(ByteBuffer.wrap(msgData), true));
				} else {
					notifyError("datachannel is not open");
				}
				break;
			}
		}
		return sendResult;
	}

	/**
	 * Each FILE_SECTION page adds its chunks to sectionGroup, and an empty page is ignored.
	 * Nothing further happens until isComplete reports all pages in.
	 */
	private void handleFileSection(JSONObject jsonData) throws JSONException {
		if (sectionGroup == null) {
			sectionGroup = new FileTransferInfo();
		}
		FileTransferInfo tmp = new FileTransferInfo();
		tmp.fromJson(jsonData);
		if (tmp.getSections().size() == 0) {
			return;
		}
		sectionGroup.setFileId(tmp.getFileId());
		sectionGroup.setPageSize(tmp.getPageSize());
		sectionGroup.setPageNum(tmp.getPageNum());
		sectionGroup.getSections().addAll(tmp.getSections());

		if (sectionGroup.isComplete()) {
			// 所有分段全部发送完毕
			List<FileChunk> gList = sectionGroup.getSections();
			long size = 0;
			for (FileChunk fileSection : gList) {
				size += fileSection.getSize();
			}
			// The chunk sizes must add up to the announced file size: for example, 4096+4096+1000
			// against a 9192-byte file passes. Otherwise the collected pages are dropped and
			// REPEAT_SECTION asks the sender for the lists again.
			if (size == fileInfo.getFileSize()) {
				// 初始化发送记录
				if (resumeRecord != null) {
					// For a resumed transfer, the stored chunk list, with its completion state,
					// replaces the one just received, so chunks already received are not requested
					// again.
					sectionGroup.setSections(resumeRecord.getBlocks());
				} else {
					resumeRecord = new DownloadFile();
					resumeRecord.setFileId(fileInfo.getFileId());
					// filePath and fileMd5 are overwritten with the sender's paths, so the getters
					// report the incoming file.
					filePath = fileInfo.getLocalPath();
					fileMd5 = fileInfo.getRemotePath();
					resumeRecord.setFilePath(fileInfo.getLocalPath());
					resumeRecord.setUrl(fileInfo.getRemotePath());
					resumeRecord.setSize(fileInfo.getFileSize());
					// The md5 field holds a timestamp that names the fragment directory under the
					// root dir; merging and deletion use that directory.
					resumeRecord.setMd5(String.valueOf(System.currentTimeMillis()));
					resumeRecord.setUploadable(true);
					resumeRecord.setFinished(false);
					resumeRecord.setPaused(false);
					resumeRecord.setRemark(userName);
					resumeRecord.setExtra(sessionKey);
					resumeRecord.setBlocks(sectionGroup.getSections());
					transferManager.saveTask(resumeRecord, false);
				}
				notifyProgress(fileInfo.getLocalPath(), size, resumeRecord.getCompletedSize());
				// Only one chunk is requested here.
				FileChunk fs = sectionGroup.nextPendingSection();
				if (fs != null) {
					// 发送一个分段
					JSONObject msgJson = new JSONObject();
					msgJson.put("fid", fileInfo.getFileId());
					msgJson.put("sid", fs.getChunkId());
					String message = transferManager.buildCommand(MessageType.NEED_SEND_SECTION.getCode().shortValue(), msgJson);
					boolean isSend = sendBytes(transferManager.encodeMessage(message));
					Logger.info("发送一段未完成的分段,sid:" + fs.getChunkId() + isSend);
					notifyProgress(fileInfo.getLocalPath(), size, fs.getPosition());
				} else {
					// 合并文件
					String sourcePath = resumeRecord.getFilePath();
					// Fragments live in rootDir/<md5 field>/, and mergeFragments joins them, using
					// the record's blocks, into the resolved local path.
					String outDirPath = transferManager.getRootDir() + resumeRecord.getMd5() + "/";
					if (!TransferFileUtil.mergeFragments(SnsFileSystem.getInstance().resolvePath(sourcePath), outDirPath, resumeRecord.getBlocks())) {
						notifyError("mergeFragments,出错:" + sourcePath);
						return;
					}
					Logger.info("文件组合完成!");
					// The finished record is saved as paused, so handleFileInfo, which skips
					// paused records, will not pick it up again as resumable.
					resumeRecord.setUploadable(false);
					resumeRecord.setFinished(true);
					resumeRecord.setPaused(true);
					transferManager.saveTask(resumeRecord, false);
					// 通知对方文件接收完成
					JSONObject msgJson = new JSONObject();
					msgJson.put("fid", fileInfo.getFileId());
					String message = transferManager.buildCommand(MessageType.FILE_FINISH.getCode().shortValue(), msgJson);

					boolean isSend = sendBytes(transferManager.encodeMessage(message));
					Logger.info("文件发送成功了:" + isSend);
					notifyProgress(fileInfo.getLocalPath(), size, size);
					notifyStatus("完成");
					if (listener != null) {
						// The session listener is handed the channel again once this transfer
						// ends, as in handleFileFinish and the delete paths.
						listener.onChannelOpened(dataChannel);
					}
				}
			} else {
				sectionGroup = null;
				JSONObject msgJson = new JSONObject();
				msgJson.put("fid", fileInfo.getFileId());
				String message = transferManager.buildCommand(MessageType.REPEAT_SECTION.getCode().shortValue(), msgJson);
				boolean isSend = sendBytes(transferManager.encodeMessage(message));
				Logger.info("文件分段未接收完成重发" + isSend);
			}
		}
	}

	/**
	 * 重发分段
	 * 
	 * @param jsonData
	 * @throws JSONException
	 */
	private void resendSections(JSONObject jsonData) throws JSONException {
		// Repeats the paging of startSending using sendRecord's blocks; the JSON argument is not
		// read. ps is the page size, capped at 10, and pn is the page count rounded up. For
		// example, 23 chunks give ps 10 and pn 3, with pages of 10, 10 and 3; 4 chunks give ps 4
		// and pn 1.
		int ps = 10 > splitResult.index ? splitResult.index : 10;
		int pn = splitResult.index / ps;
		if (splitResult.index % ps != 0) {
			pn++;
		}
		Logger.info("重发ps:" + pn);
		List<FileChunk> blocks = sendRecord.getBlocks();
		for (int p = 0; p < pn; p++) {
			List<FileChunk> tmpInfoList = new ArrayList<FileChunk>();
			for (int j = p * ps; j < (p + 1) * ps; j++) {
				if (j < splitResult.index) {
					tmpInfoList.add(blocks.get(j));
				} else {
					break;
				}
			}
			FileTransferInfo group = new FileTransferInfo(sendRecord.getFileId(), p, pn, tmpInfoList);
			String message = transferManager.buildCommand(MessageType.FILE_SECTION.getCode().shortValue(), group.toJson());
			boolean isSend = sendBytes(transferManager.encodeMessage(message));
			Logger.info("重发当前发送第" + p + "段信息:" + isSend);
		}
		// Progress is reported as zero after the lists are resent.
		notifyProgress(sendRecord.getFilePath(), sendRecord.getSize(), 0);
	}

	/**
	 * Hands the chunk request to a SendFileTask bound to this sender.
	 */
	private void handleNeedSendSection(JSONObject jsonData) {
		new SendFileTask(this).execute(jsonData);

	}

	/**
	 * Hands the chunk-finished message to a ReceiveSectionTask bound to this sender.
	 */
	private void handleCurrentSectionFinish(JSONObject jsonData) {
		new ReceiveSectionTask(this).execute(jsonData);
	}

	/**
	 * Sending side, after the peer reports the merge: marks sendRecord finished and paused, then
	 * saves it with the upload flag true.
	 */
	private void handleFileFinish() {
		Logger.info("文件[" + sendRecord.getFilePath() + "]发送完成");
		sendRecord.setUploadable(true);
		sendRecord.setFinished(true);
		sendRecord.setPaused(true);
		transferManager.saveTask(sendRecord, true);
		notifyProgress(sendRecord.getFilePath(), sendRecord.getSize(), sendRecord.getSize());
		notifyStatus("完成");
		if (listener != null) {
			listener.onChannelOpened(dataChannel);
		}
	}

	/**
	 * Applies the peer's pause or resume. As in pauseTransfer, the pause state is stored in the
	 * finished field while paused is cleared. A record is changed only when fid matches its id.
	 */
	private void handlePauseFile(JSONObject jsonData) {
		try {
			String fid = jsonData.isNull("fid") ? null : jsonData.getString("fid");
			boolean pause = jsonData.getBoolean("pause");
			setPaused(pause);
			if (sendRecord != null) {
				if (fid != null && fid.equals(sendRecord.getFileId())) {
					sendRecord.setFinished(pause);
					sendRecord.setPaused(false);
					transferManager.saveTask(sendRecord, true);
				}
			} else if (resumeRecord != null) {
				if (fid != null && fid.equals(resumeRecord.getFileId())) {
					resumeRecord.setFinished(pause);
					resumeRecord.setPaused(false);
					transferManager.saveTask(resumeRecord, false);
					// On resume, the receiving side requests the next pending chunk, as
					// handleFileSection does.
					if (!pause) {
						FileChunk fs = sectionGroup.nextPendingSection();
						if (fs != null) {
							// 重新发送一个分段
							JSONObject msgJson = new JSONObject();
							msgJson.put("fid", fileInfo.getFileId());
							msgJson.put("sid", fs.getChunkId());
							String message = transferManager.buildCommand(MessageType.NEED_SEND_SECTION.getCode().shortValue(), msgJson);
							boolean isSend = sendBytes(transferManager.encodeMessage(message));
							Logger.info("发送文件分段,sid:" + fs.getChunkId() + isSend);
						}
					}
				}
			}
		} catch (Exception e) {
			notifyError("handlerSenderPAUSE_FILE,出错:"+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Sets paused first, so sendBytes stops waiting on the buffer, then removes the matching
	 * record. On the receiving side it also deletes the fragment files and their directory, one
	 * level deep.
	 */
	private void handleDeleteFile(JSONObject jsonData) {
		try {
			String fid = jsonData.isNull("fid") ? null : jsonData.getString("fid");
			setPaused(true);
			if (sendRecord != null) {
				if (fid != null && fid.equals(sendRecord.getFileId())) {
					transferManager.deleteTask(sendRecord, true);
				}
			} else if (resumeRecord != null) {
				if (fid != null && fid.equals(resumeRecord.getFileId())) {
					transferManager.deleteTask(resumeRecord, false);
					// 清除所有分段数据
					File subDir = new File(transferManager.getRootDir(), resumeRecord.getMd5());
					if (subDir.exists()) {
						File[] files = subDir.listFiles();
						for (File f : files) {
							f.delete();
						}
						subDir.delete();
					}
				}
			}
			if (listener != null) {
				listener.onChannelOpened(dataChannel);
			}
		} catch (Exception e) {
			notifyError("handlerSenderDELETE_FILE,出错:"+e.getMessage());
			e.printStackTrace();
		}

	}

	public Boolean getUpload() {
		return upload;
	}

	public void setSpeedLimit(long speedLimit) {
		this.speedLimit = speedLimit;
	}

	public void setCallback(TransferCallback callback) {
		this.callback = callback;
	}

	/**
	 * Entry point for every decoded message. It keeps the first listener given and creates the
	 * TransferStore lazily, so a receiving instance needs no startSending call. A null type raises
	 * RuntimeException, and other unhandled types are ignored.
	 */
	public void dispatchMessage(MessageType msgType, JSONObject jsonData, ByteBuffer buffer, int len, PeerSession listener) throws JSONException {
		if (this.listener == null) {
			this.listener = listener;
		}
		if (transferManager == null) {
			transferManager = new TransferStore(SNSManager.getInstance().getUserId(), cacheDir);
		}

		if (msgType == null) {
			throw new RuntimeException("非法数据");
		}
		switch (msgType) {
		case FILE_INFO:
			handleFileInfo(jsonData);
			break;
		case FILE_SECTION:
			handleFileSection(jsonData);
			break;
		case REPEAT_SECTION:
			resendSections(jsonData);
			break;
		case NEED_SEND_SECTION:
			handleNeedSendSection(jsonData);
			break;
		case CURRENT_SEND_SECTION:
			// Copies len bytes from the buffer's current position and advances it; a buffer with
			// fewer remaining bytes throws BufferUnderflowException.
			byte[] data = new byte[len];
			buffer.get(data);
			handleSectionData(jsonData, data, len);
			break;
		case CURRENT_SECTION_FINISH:
			handleCurrentSectionFinish(jsonData);
			break;
		case FILE_FINISH:
			handleFileFinish();
			break;
		case PAUSE_FILE:
			handlePauseFile(jsonData);
			break;
		case DELETE_FILE:
			handleDeleteFile(jsonData);
			break;
		default:
			break;
		}

	}

	public void startSending(FileChannelObserver observer, PeerSession listener) {
		try {
			this.listener = listener;
			if (transferManager == null) {
				transferManager = new TransferStore(SNSManager.getInstance().getUserId(), cacheDir);
			}
			List<DownloadFile> resumeList = transferManager.refreshTasks(true);
			File sendFile = new File(filePath);
			if (sendRecord == null) {
				sendRecord = new DownloadFile();
			}
			// A fresh record gets a timestamp id. It is replaced below by any stored unpaused
			// upload matching user name, session key, path and url; if several match, the last one
			// wins.
			sendRecord.setFileId(String.valueOf(System.currentTimeMillis()));// 每次都是新文件
			sendRecord.setFilePath(filePath);
			sendRecord.setUrl(fileMd5);
			sendRecord.setSize(sendFile.length());
			sendRecord.setMd5(String.valueOf(System.currentTimeMillis()));
			sendRecord.setUploadable(true);
			sendRecord.setFinished(false);
			sendRecord.setPaused(false);
			sendRecord.setRemark(userName);
			sendRecord.setExtra(sessionKey);
			boolean hasRecord = false;

			for (DownloadFile file : resumeList) {
				if (file.getRemark().equals(sendRecord.getRemark()) && file.getExtra().equals(sendRecord.getExtra()) && file.getFilePath().equals(sendRecord.getFilePath()) && file.getUrl().equals(sendRecord.getUrl())
						&& !file.isPaused()) {
					sendRecord = file;
					hasRecord = true;
				}
			}

			List<FileChunk> gList = sendRecord.getBlocks();
			fileId = sendRecord.getFileId();

			// Split info is recomputed on every call. For a resumed record only its index (the
			// chunk count) is used, together with the stored blocks.
			splitResult = TransferFileUtil.getSplitInfo(filePath);
			if (!hasRecord) {
				// A new transfer splits the file into fragments and saves the record before
				// sending anything, so a later call can find it as resumable.
				gList = TransferFileUtil.buildFragments(filePath, splitResult);
				// 先存一条记录
				sendRecord.setBlocks(gList);
				transferManager.saveTask(sendRecord, true);
				notifyProgress(sendRecord.getFilePath(), sendRecord.getSize(), sendRecord.getCompletedSize());
			}

			// FILE_INFO goes out before any chunk list, because the receiver checks the lists
			// against the file size it carries.
			FileInfo info = new FileInfo(sendRecord.getFileId(), fileMd5, sendFile.length(), filePath);
			// 先将发送文件的info发送给对方
			String message = transferManager.buildCommand(MessageType.FILE_INFO.getCode().shortValue(), info.toJson());
			boolean isSend = sendBytes(transferManager.encodeMessage(message));
			Logger.info("默认先发送文件信息:" + isSend);
			// Same paging as resendSections: the page size is min(10, chunk count), and the page
			// count is rounded up.
			int ps = 10 > splitResult.index ? splitResult.index : 10;
			int pn = splitResult.index / ps;
			if (splitResult.index % ps != 0) {
				pn++;
			}
			Logger.info("ps:" + pn);

			for (int p = 0; p < pn; p++) {
				List<FileChunk> tmpInfoList = new ArrayList<FileChunk>();
				for (int j = p * ps; j < (p + 1) * ps; j++) {
					if (j < splitResult.index) {
						tmpInfoList.add(gList.get(j));
					} else {
						break;
					}
				}
				FileTransferInfo group = new FileTransferInfo(sendRecord.getFileId(), p, pn, tmpInfoList);
				String messageP = transferManager.buildCommand(MessageType.FILE_SECTION.getCode().shortValue(), group.toJson());
				// 每个发送的分段信息发送给对方
				boolean isSendP = sendBytes(transferManager.encodeMessage(messageP));
				Logger.info("当前发送第" + p + "段信息:" + isSendP);
			}
			notifyProgress(sendRecord.getFilePath(), sendRecord.getSize(), sendRecord.getCompletedSize());
		} catch (Exception e) {
			// Any failure, including while splitting, is reported through notifyError.
			notifyError("文件切割分段出错:" + e.getMessage());
			e.printStackTrace();
		}
	}

	public void notifyStatus(String status) {
		if (callback != null) {
			callback.onStatus(status);
		}
	}

	/**
	 * Callbacks are optional; with none set, progress and status reports are dropped.
	 */
	public void notifyProgress(String filePath, long total, long completed) {
		if (callback != null) {
			callback.onProgress(filePath, total, completed);
		}
	}

	public void setDataChannel(DataChannel dataChannel) {
		this.dataChannel = dataChannel;
	}

	public void setPaused(boolean b) {
		paused.set(b);
	}

	public boolean isPaused() {
		return paused.get();
	}

	/**
	 * Deletes from the local side: removes the record and, for an incoming file, its fragment
	 * directory. It also drops the path from the session's group member list and tells the peer
	 * with DELETE_FILE. The finally block sets paused even if a step fails.
	 */
	public void deleteTransfer() {
		try {
			JSONObject msgJson = new JSONObject();
			if (sendRecord != null) {
				msgJson.put("fid", sendRecord.getFileId());
				transferManager.deleteTask(sendRecord, true);
				List<String> sublist = SNSFileTransService.groupMembers.get(sendRecord.getExtra());
				if (sublist != null) {
					sublist.remove(sendRecord.getFilePath());
				}
			} else if (resumeRecord != null) {
				msgJson.put("fid", resumeRecord.getFileId());
				transferManager.deleteTask(resumeRecord, false);
				File subDir = new File(transferManager.getRootDir(), resumeRecord.getMd5());
				if (subDir.exists()) {
					File[] files = subDir.listFiles();
					for (File f : files) {
						f.delete();
					}
					subDir.delete();
				}
				List<String> sublist = SNSFileTransService.groupMembers.get(resumeRecord.getExtra());
				if (sublist != null) {
					sublist.remove(resumeRecord.getFilePath());
				}
			}
			String message = transferManager.buildCommand(MessageType.DELETE_FILE.getCode().shortValue(), msgJson);
			boolean isSend = sendBytes(transferManager.encodeMessage(message));
			Logger.info("发送删除文件消息" + isSend);
			if (listener != null) {
				listener.onChannelOpened(dataChannel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			paused.set(true);
		}
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	/**
	 * The pause happens only when a callback is set, so with no callback an error neither pauses
	 * nor gets reported.
	 */
	public void notifyError(String msg){
		if (callback != null) {
			paused.set(true);
			callback.onError(msg);
		}
	}

	/**
	 * Saves the pause state in the finished field with paused cleared, then sends PAUSE_FILE with
	 * the fid and the flag. The local flag is updated only after that message is sent. When
	 * resuming an incoming transfer, it also requests the next pending chunk.
	 */
	public void pauseTransfer(boolean isPause) {
		try {
			JSONObject msgJson = new JSONObject();
			if (sendRecord != null) {
				msgJson.put("fid", sendRecord.getFileId());
				sendRecord.setFinished(isPause);
				sendRecord.setPaused(false);
				transferManager.saveTask(sendRecord, true);
			} else if (resumeRecord != null) {
				msgJson.put("fid", resumeRecord.getFileId());
				resumeRecord.setFinished(isPause);
				resumeRecord.setPaused(false);
				transferManager.saveTask(resumeRecord, false);
			}
			msgJson.put("pause", isPause);
			// transferManager is still null if neither dispatchMessage nor startSending has run;
			// then no message is sent.
			if (transferManager != null) {
				String message = transferManager.buildCommand(MessageType.PAUSE_FILE.getCode().shortValue(), msgJson);
				boolean isSend = sendBytes(transferManager.encodeMessage(message));
				Logger.info("发送暂停文件消息:" + isSend);
			}
			paused.set(isPause);
			if (resumeRecord != null && !isPause) {
				FileChunk fs = sectionGroup.nextPendingSection();
				if (fs != null) {
					// 发送一个分段
					JSONObject msgJson0 = new JSONObject();
					msgJson0.put("fid", fileInfo.getFileId());
					msgJson0.put("sid", fs.getChunkId());
					String message = transferManager.buildCommand(MessageType.NEED_SEND_SECTION.getCode().shortValue(), msgJson0);
					boolean isSend = sendBytes(transferManager.encodeMessage(message));
					Logger.info("发送文件分段,sid:" + fs.getChunkId() + isSend);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On the receiving side this becomes the incoming file's local path once its chunk list is
	 * complete.
	 */
	public String getFilePath() {
		return filePath;
	}

	public void setStatus(String string) {
		this.status = string;
	}

	/**
	 * Returns the url given to the constructor, or the sender's remote path once a receiving
	 * transfer is set up.
	 */
	public String getFileMd5() {
		return fileMd5;
	}

	public void setPeer(String peerid) {
		this.peer = peerid;
	}
}
