/*
 * Tracks one file transfer: its id, URL, size, local path and checksum, plus state flags and the
 * list of FileChunk blocks the file is split into. Progress is the sum of the sizes of the blocks
 * marked completed, and blocks are looked up by chunk id.
 */
package com.solraren.sns.file;

import java.util.ArrayList;
import java.util.List;

public class DownloadFile {
	private String fileId;
	private String url;
	private long size;
	private String filePath;
	private String md5;
	private String extra;
	private String remark;

	/**
	 * Starts true, while finished and paused start false; nothing in this class ties these flags
	 * to the block list.
	 */
	private boolean uploadable = true;
	private boolean finished = false;
	private boolean paused = false;
	/**
	 * setBlocks replaces this list by reference and getBlocks returns the live list, so callers
	 * share and can change it.
	 */
	private List<FileChunk> blocks = new ArrayList<FileChunk>();

	public String getFileId() {
		return fileId;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setBlocks(List<FileChunk> blocks) {
		this.blocks = blocks;
	}

	public void setUploadable(boolean uploadable) {
		this.uploadable = uploadable;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public long getSize() {
		return size;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMd5() {
		return md5;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public boolean isUploadable() {
		return uploadable;
	}

	/**
	 * Linear scan that returns the first block whose id equals chunkId, or null; a block with a
	 * null id throws NullPointerException here.
	 */
	public FileChunk findBlock(String chunkId) {
		for (FileChunk block : blocks) {
			if (block.getChunkId().equals(chunkId)) {
				return block;
			}
		}
		return null;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isPaused() {
		return paused;
	}

	public String getRemark() {
		return remark;
	}

	public String getExtra() {
		return extra;
	}

	public List<FileChunk> getBlocks() {
		return blocks;
	}

	/**
	 * Counts completed blocks only: blocks of 100, 200 and 50 bytes with the first two completed
	 * give 300. An empty list gives 0.
	 */
	public long getCompletedSize() {
		long size = 0L;
		for (FileChunk block : blocks) {
			if (block.isCompleted()) {
				size += block.getSize();
			}
		}
		return size;
	}
}
