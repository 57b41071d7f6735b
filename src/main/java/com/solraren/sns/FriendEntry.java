/*
 * Holds a friend or friend request; equals compares userId only, so entries with the same id match
 * whatever their other fields.
 */
package com.solraren.sns;

public class FriendEntry {
	public int userId;
	public String nickname;
	public String message;
	public String account;
	
	public boolean flagged;
	public boolean pending;
	public boolean accepted;
	
	@Override
	public boolean equals(Object o) {
		return ((FriendEntry) o).userId == this.userId;
	}
}
