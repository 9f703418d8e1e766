/*
 * Holds appointment form data as plain fields, each with a getter and setter and no logic of its
 * own. Times and dates are all Strings, so no parsing, ordering or range check happens here. A
 * starttime later than endtime, or an appdate after dateto, is stored as given. Unset String
 * fields read as null and unset ints as 0.
 */
package com.sybeza.doctor.command;

/**
 * <p>This class is to store all the variables of Appointment.
 * Getters and Setters methods of Appointment variables
 *
 */

public class AppointmentCommand {  
	
	private int appointmentid;
	private String providerid = null;
	/**
	 * Declares two fields in one statement, and both start as null.
	 */
	private String patientid = null, patientname = null;
	/**
	 * An int here, unlike the String practiceid in the e-script classes, so a value moving between
	 * them needs converting.
	 */
	private int practiceid;
	private String starttime = null;
	private String endtime = null;
	private String appdate = null;
	/**
	 * Held next to appdate and month as separate text; nothing here derives one from another.
	 */
	private String dateto = null;
	private String month = null;
	private String note = null;
	/**
	 * Free-form text, like searchstatus; no allowed values are checked here.
	 */
	private String pagestatus = null;
	private String searchstatus = null;
	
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
	public String getPagestatus() {
		return pagestatus;
	}
	public void setPagestatus(String pagestatus) {
		this.pagestatus = pagestatus;
	}
	public String getDateto() {
		return dateto;
	}
	public void setDateto(String dateto) {
		this.dateto = dateto;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getSearchstatus() {
		return searchstatus;
	}
	public void setSearchstatus(String searchstatus) {
		this.searchstatus = searchstatus;
	}
	public String getPatientname() {
		return patientname;
	}
	public void setPatientname(String patientname) {
		this.patientname = patientname;
	}
	
	
	
}
