package com.solraren.sns;

import com.lanvitia.user.vo.UserVO;

/** One friend of the logged-in user, or one user found by a search. */
public class Friend {
	public int userId;
	public String nickname;
	/** The mark name the logged-in user gave this friend. */
	public String userName;
	public boolean online;
	public String headUrl;
	public UserVO userVo;

	/** The mark name when one is set, else the nickname. */
	public String getName() {
		return userName != null && userName.length() > 0 ? userName : nickname;
	}
}
