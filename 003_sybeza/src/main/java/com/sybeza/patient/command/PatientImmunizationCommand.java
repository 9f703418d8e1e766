/*
 * Holds one immunization given to a patient: String ids for patient, provider and practice, int
 * codes for vaccine type and lot, and a String admin date and comments, each with a plain getter
 * and setter.
 */
package com.sybeza.patient.command;

public class PatientImmunizationCommand {
	
	private int patientimmunizationid;
	private String patientid=null;
	private String providerid=null;
	private String practiceid=null;
	/**
	 * Type and lot are independent ints that default to 0; nothing here ties a lot to its type, so
	 * setVaccinelotid accepts any value whatever vaccinetypeid holds.
	 */
	private int vaccinetypeid;
	private int vaccinelotid;
	/**
	 * Stored as text with no parsing, so its format is whatever the caller supplies.
	 */
	private String admindate=null;
	private String comments=null;

	
	public String getAdmindate() {
		return admindate;
	}
	public void setAdmindate(String admindate) {
		this.admindate = admindate;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}
	public int getPatientimmunizationid() {
		return patientimmunizationid;
	}
	public void setPatientimmunizationid(int patientimmunizationid) {
		this.patientimmunizationid = patientimmunizationid;
	}
	public String getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(String practiceid) {
		this.practiceid = practiceid;
	}
	public String getProviderid() {
		return providerid;
	}
	public void setProviderid(String providerid) {
		this.providerid = providerid;
	}
	
	
	public int getVaccinelotid() {
		return vaccinelotid;
	}
	public void setVaccinelotid(int vaccinelotid) {
		this.vaccinelotid = vaccinelotid;
	}
	public int getVaccinetypeid() {
		return vaccinetypeid;
	}
	public void setVaccinetypeid(int vaccinetypeid) {
		this.vaccinetypeid = vaccinetypeid;
	}
	
	
	

}
