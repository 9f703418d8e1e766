/*
 * Holds one tbltimezone row, filled by column name in DoctorDAOImpl; saveTimeZone writes only
 * timezonename and leaves timezoneid to the table.
 */
package com.sybeza.doctor.bean;

/**
 * A time zone a practice can choose.
 */
public class TimeZone {

	private int timezoneid;
	private String timezonename = null;
	public int getTimezoneid() {
		return timezoneid;
	}
	public void setTimezoneid(int timezoneid) {
		this.timezoneid = timezoneid;
	}
	public String getTimezonename() {
		return timezonename;
	}
	public void setTimezonename(String timezonename) {
		this.timezonename = timezonename;
	}

}
