/*
 * Plain bean holding a numeric date id with two text forms of a date, datetext and dateday;
 * nothing here derives one from the other.
 */
package com.sybeza.doctor.bean;

public class DateBean {
	private int dateid;
	private String datetext = null;
	private String dateday=null;
	public String getDateday() {
		return dateday;
	}
	public void setDateday(String dateday) {
		this.dateday = dateday;
	}
	public int getDateid() {
		return dateid;
	}
	public void setDateid(int dateid) {
		this.dateid = dateid;
	}
	public String getDatetext() {
		return datetext;
	}
	public void setDatetext(String datetext) {
		this.datetext = datetext;
	}
}
