/*
 * One piece of a file transfer, with its id, byte offset, length, CRC and completed and uploaded
 * flags, written to and read from JSON under the short keys sid, pos, siz, crc, compe and upload.
 */
package com.solraren.sns.file;

import org.json.JSONObject;

public class FileChunk {
	private String chunkId;
	private long position;
	private long size;
	private int crc;

	private boolean completed = false;
	private boolean uploaded = false;

	public String getChunkId() {
		return chunkId;
	}

	public void setCrc(int crc) {
		this.crc = crc;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public void setChunkId(String chunkId) {
		this.chunkId = chunkId;
	}

	/**
	 * Keys are read in order and the first missing or mistyped one stops the read, so earlier
	 * fields hold new values and later ones keep their old ones; the error is only printed.
	 */
	public void fromJson(JSONObject json) {
		try {
			chunkId = json.getString("sid");
			position = json.getLong("pos");
			size = json.getLong("siz");
			crc = json.getInt("crc");
			completed = json.getBoolean("compe");
			uploaded = json.getBoolean("upload");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public long getPosition() {
		return position;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public long getSize() {
		return size;
	}

	public int getCrc() {
		return crc;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	/**
	 * Writes the keys fromJson reads, so a round trip restores the fields; a null chunkId leaves
	 * sid out, and fromJson would then stop at its first key. Returns null if building the object
	 * throws.
	 */
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("sid", chunkId);
			json.put("pos", position);
			json.put("siz", size);
			json.put("crc", crc);
			json.put("compe", completed);
			json.put("upload", uploaded);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
}
