/*
 * Plain bean for one appointment. It holds the stored appointment columns plus display fields:
 * provider and patient names, phone, type, date of birth, and lobby, room and seen times.
 * getAppointmentListByDate in DWRConnection fills only the id, provider, patient, practice, start
 * and end times, date, note and status, and leaves the display fields null.
 */
package com.sybeza.doctor.bean;

public class Appointment 
{
	private int appointmentid;
	private String providerid=null;
	private String patientid=null;
	private String providername=null;
	private String patientname=null;
	private String phone=null;
	private String type=null;
	private String dob=null;
	/**
	 * Held as an int, so a practice id read from the database must parse as an integer; it reads 0
	 * if never set.
	 */
	private int practiceid;
	/**
	 * Times and dates are kept as the strings the database returns, with no parsing or validation,
	 * so ordering or comparing them is up to the caller.
	 */
	private String starttime=null;
	private String endtime=null;
	private String appdate=null;
	private String note=null;
	/**
	 * Numeric status, parsed from column 9 by getAppointmentListByDate; it reads 0 when unset.
	 */
	private int status;
	private String lobbytime=null;
	private String roomtime=null;
	private String seentime=null;
	public int getAppointmentid() {
		return appointmentid;
	}
	public void setAppointmentid(int appointmentid) {
		this.appointmentid = appointmentid;
	}
	public String getAppdate() {
		return appdate;
	}
	public void setAppdate(String appdate) {
		this.appdate = appdate;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}
	public int getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(int practiceid) {
		this.practiceid = practiceid;
	}
	public String getProviderid() {
		return providerid;
	}
	public void setProviderid(String providerid) {
		this.providerid = providerid;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getLobbytime() {
		return lobbytime;
	}
	public void setLobbytime(String lobbytime) {
		this.lobbytime = lobbytime;
	}
	public String getRoomtime() {
		return roomtime;
	}
	public void setRoomtime(String roomtime) {
		this.roomtime = roomtime;
	}
	public String getSeentime() {
		return seentime;
	}
	public void setSeentime(String seentime) {
		this.seentime = seentime;
	}
	public String getDob() {
		return dob;
	}
	public void setDob(String dob) {
		this.dob = dob;
	}
	public String getPatientname() {
		return patientname;
	}
	public void setPatientname(String patientname) {
		this.patientname = patientname;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getProvidername() {
		return providername;
	}
	public void setProvidername(String providername) {
		this.providername = providername;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
