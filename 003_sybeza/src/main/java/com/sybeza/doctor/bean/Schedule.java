/*
 * Bean for one day's hours at a facility, linked by the int facilitiesid and dayid, with the start
 * and end times held as text. scheduleid is a String, although the other ids are ints.
 */
package com.sybeza.doctor.bean;

/**
 * Opening hours of a facility on one day; dayname is shown only.
 */
public class Schedule {

	private String scheduleid = null;
	private int facilitiesid;
	private int dayid;
	private String dayname = null;
	/**
	 * starttime and endtime are strings with no format or order check, so the bean accepts an end
	 * time before the start time.
	 */
	private String starttime = null;
	private String endtime = null;
	/**
	 * statusopen and statusclose are separate ints; the bean does not tie them to each other or to
	 * the times.
	 */
	private int statusopen;
	private int statusclose;
	public String getScheduleid() {
		return scheduleid;
	}
	public void setScheduleid(String scheduleid) {
		this.scheduleid = scheduleid;
	}
	public int getFacilitiesid() {
		return facilitiesid;
	}
	public void setFacilitiesid(int facilitiesid) {
		this.facilitiesid = facilitiesid;
	}
	public int getDayid() {
		return dayid;
	}
	public void setDayid(int dayid) {
		this.dayid = dayid;
	}
	public String getDayname() {
		return dayname;
	}
	public void setDayname(String dayname) {
		this.dayname = dayname;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public int getStatusopen() {
		return statusopen;
	}
	public void setStatusopen(int statusopen) {
		this.statusopen = statusopen;
	}
	public int getStatusclose() {
		return statusclose;
	}
	public void setStatusclose(int statusclose) {
		this.statusclose = statusclose;
	}

}
