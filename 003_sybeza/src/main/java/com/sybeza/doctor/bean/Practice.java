/*
 * Bean for a practice: the int id and timezone read 0 until set, and the string fields read null.
 * timezone holds a number while timezonename holds text, and the bean never converts one into the
 * other, so both must be set. userid and name are independent as well, so setting userid does not
 * fill name.
 */
package com.sybeza.doctor.bean;

/**
 * A practice; timezonename and name (its owner) are shown values, not stored.
 */
public class Practice {

	private int practiceid;
	private String practicename = null;
	private String practicetitle = null;
	private String phone = null;
	private String fax = null;
	/**
	 * An int, so an unset timezone reads as 0 and cannot be told apart from a timezone set to 0.
	 */
	private int timezone;
	private String timezonename = null;
	private String userid = null;
	private String name = null;
	public int getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(int practiceid) {
		this.practiceid = practiceid;
	}
	public String getPracticename() {
		return practicename;
	}
	public void setPracticename(String practicename) {
		this.practicename = practicename;
	}
	public String getPracticetitle() {
		return practicetitle;
	}
	public void setPracticetitle(String practicetitle) {
		this.practicetitle = practicetitle;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public int getTimezone() {
		return timezone;
	}
	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}
	public String getTimezonename() {
		return timezonename;
	}
	public void setTimezonename(String timezonename) {
		this.timezonename = timezonename;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
