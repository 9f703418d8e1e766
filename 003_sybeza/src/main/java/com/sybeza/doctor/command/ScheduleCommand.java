/*
 * Carries one day of a facility's hours as separate text parts, not as the single starttime and
 * endtime values that DoctorDAOImpl writes to tblschedule. Code that saves it has to join the
 * hour, minute and AM/PM title into those values first.
 */
package com.sybeza.doctor.command;

/**
 * Form values of the custom hours page: one day of a facility, hours given as hour, minute and AM/PM.
 */
public class ScheduleCommand {

	/**
	 * Kept as text, while facilitiesid and dayid are ints; updateSchedule and deleteSchedule
	 * select tblschedule rows by scheduleid.
	 */
	private String scheduleid = null;
	private int facilitiesid;
	/**
	 * A tblday id, the value getDayListById looks up.
	 */
	private int dayid;
	private String starthour = null;
	private String startminute = null;
	private String starttimetitle = null;
	private String endhour = null;
	private String endminute = null;
	private String endtimetitle = null;
	/**
	 * statusopen and statusclose are two separate ints, both 0 when unset, written as they are to
	 * the tblschedule columns of the same names.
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
	public String getStarthour() {
		return starthour;
	}
	public void setStarthour(String starthour) {
		this.starthour = starthour;
	}
	public String getStartminute() {
		return startminute;
	}
	public void setStartminute(String startminute) {
		this.startminute = startminute;
	}
	public String getStarttimetitle() {
		return starttimetitle;
	}
	public void setStarttimetitle(String starttimetitle) {
		this.starttimetitle = starttimetitle;
	}
	public String getEndhour() {
		return endhour;
	}
	public void setEndhour(String endhour) {
		this.endhour = endhour;
	}
	public String getEndminute() {
		return endminute;
	}
	public void setEndminute(String endminute) {
		this.endminute = endminute;
	}
	public String getEndtimetitle() {
		return endtimetitle;
	}
	public void setEndtimetitle(String endtimetitle) {
		this.endtimetitle = endtimetitle;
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
