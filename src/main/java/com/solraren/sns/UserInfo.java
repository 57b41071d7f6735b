/*
 * Mutable record of a user's profile that SnsJsonParser.parseUserInfo fills from a server reply
 * body and the second constructor copies field by field.
 */
package com.solraren.sns;

public class UserInfo {
	public int userId;
	public String address;	// 地址
	public String age;
	public String birthDay;
	public String email;
	public String headUrl;	// 头像
	public String nickName;	// 昵称
	public String passCode;	// 密码
	public String phone;
	public String qq;
	public String realName;	// 真实姓名
	public int registerSource;
	public String sex;	// 性别
	public String tel; // 固话
	public String userName;	// 帐号
	public String introduction;	// 个人简介
	
	public UserInfo() {
	}
	
	/**
	 * Copies all sixteen fields; String fields point at the same immutable objects, so the two
	 * records diverge only when a field is reassigned. A null target throws NullPointerException.
	 */
	public UserInfo (UserInfo target) {
		this.userId = target.userId;
		this.address = target.address;
		this.age = target.age;
		this.birthDay = target.birthDay;
		this.email = target.email;
		this.headUrl = target.headUrl;
		this.nickName = target.nickName;
		this.passCode = target.passCode;
		this.phone = target.phone;
		this.qq = target.qq;
		this.realName = target.realName;
		this.registerSource = target.registerSource;
		this.sex = target.sex;
		this.tel = target.tel;
		this.userName = target.userName;
		this.introduction = target.introduction;
	}
	
}
