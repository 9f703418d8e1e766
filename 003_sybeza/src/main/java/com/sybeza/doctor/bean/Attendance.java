/*
 * Plain bean whose String fields start as null and whose practiceid starts as 0 until set. date is
 * kept as text, so no date format is checked here.
 */
package com.sybeza.doctor.bean;

/**
 * One login day of a practice user; username and attendancestatus are filled for the attendance report only.
 */
public class Attendance {

	private String userid = null;
	/**
	 * An int, so an unset practice id reads as 0 and not null.
	 */
	private int practiceid;
	private String date = null;
	private String username = null;
	private String attendancestatus = null;
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public int getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(int practiceid) {
		this.practiceid = practiceid;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAttendancestatus() {
		return attendancestatus;
	}
	public void setAttendancestatus(String attendancestatus) {
		this.attendancestatus = attendancestatus;
	}

}
