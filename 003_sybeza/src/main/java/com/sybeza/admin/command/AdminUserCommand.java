package com.sybeza.admin.command;

/**
 * Holds three strings a caller can bind: user id, password and new password, each null until set;
 * the bean neither compares nor encodes them.
 */
public class AdminUserCommand {
	private String userid = null;
	private String password = null;
	private String newpassword = null;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getNewpassword() {
		return newpassword;
	}
	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}
}
