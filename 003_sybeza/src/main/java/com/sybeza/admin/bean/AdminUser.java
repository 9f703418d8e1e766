/*
 * Carries an admin's id and password, both null until set; AdminDAOImpl fills it from rows and
 * reads it for login and update.
 */
package com.sybeza.admin.bean;

public class AdminUser {
	private String userid = null;
	private String password = null;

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
}
