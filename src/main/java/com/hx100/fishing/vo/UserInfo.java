/*
 * Holds one user's identity and, after login or register, the session values token and sid, all as
 * text; when it describes a comment's writer the session fields may stay null.
 */
package com.hx100.fishing.vo;

/**
 * The logged-in user (login/register answers) or a comment's writer.
 */
public class UserInfo {
	private String uid;
	private String username;
	private String token;
	private String sid;
	private String avatar;
	private String avatar128;
	private String sex;// "1" male, "2" female
	private String mobile;

	public String getUid() {
		return uid;
	}
	public String getUsername() {
		return username;
	}
	public String getToken() {
		return token;
	}
	public String getSid() {
		return sid;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getAvatar128() {
		return avatar128;
	}
	public String getSex() {
		return sex;
	}
	public String getMobile() {
		return mobile;
	}
}
