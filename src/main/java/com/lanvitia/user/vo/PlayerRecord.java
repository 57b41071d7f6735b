package com.lanvitia.user.vo;

import com.lanvitia.user.protocol.ChatRoomType;

/**
 * A chat room, or a media item's room mapping (mediaType, mediaId, roomId).
 */
public class PlayerRecord {

	private int creatorId;
	private String title;
	private String parentRoomId;
	/**
	 * The int fields default to 0, which is also what an unset one reads as.
	 */
	private int mediaType;
	private String roomId;
	private int mediaId;
	private ChatRoomType roomType;
	
	public int getCreatorId() {
		return creatorId;
	}
	/** The media id. */
	public int getRoomNumber() {
		return mediaId;
	}
	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}
	public void setRoomType(ChatRoomType roomType) {
		this.roomType = roomType;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}
	public void setParentRoomId(String parentRoomId) {
		this.parentRoomId = parentRoomId;
	}
	public ChatRoomType getRoomType() {
		return roomType;
	}
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getParentRoomId() {
		return parentRoomId;
	}
	public int getMediaType() {
		return mediaType;
	}
	public String getRoomId() {
		return roomId;
	}
	
}
