package com.sybeza.doctor.bean;

/**
 * An entry of a time picker (hour or minute) shown on the schedule pages.
 */
public class TimeBean {

	private int timeid;
	private String timename = null;
	public int getTimeid() {
		return timeid;
	}
	public void setTimeid(int timeid) {
		this.timeid = timeid;
	}
	public String getTimename() {
		return timename;
	}
	public void setTimename(String timename) {
		this.timename = timename;
	}

}
