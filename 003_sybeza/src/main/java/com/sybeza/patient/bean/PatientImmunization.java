/*
 * Holds one vaccination entry for a patient: int ids for the entry, vaccine type and vaccine lot,
 * String patient, provider and practice ids, an admindate, comments, and name Strings for type,
 * lot and provider. PatientDAO saves, updates, deletes and lists these by entry id or patient, and
 * declares no lookup by practice for them.
 */
package com.sybeza.patient.bean;

public class PatientImmunization 
{
	private int patientimmunizationid;
	private String patientid=null;
	private String providerid=null;
	private String practiceid=null;
	/**
	 * Setting vaccinetypeid or vaccinelotid leaves vaccinetypename and vaccinelotname untouched,
	 * so ids and names agree only when both are set. An unset id reads 0.
	 */
	private int vaccinetypeid;
	private int vaccinelotid;
	private String admindate=null;
	private String comments=null;
	private String vaccinetypename=null;
	private String vaccinelotname=null;
	private String providername=null;
	public int getPatientimmunizationid() {
		return patientimmunizationid;
	}
	public void setPatientimmunizationid(int patientimmunizationid) {
		this.patientimmunizationid = patientimmunizationid;
	}
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}
	public String getProviderid() {
		return providerid;
	}
	public void setProviderid(String providerid) {
		this.providerid = providerid;
	}
	public String getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(String practiceid) {
		this.practiceid = practiceid;
	}
	public int getVaccinetypeid() {
		return vaccinetypeid;
	}
	public void setVaccinetypeid(int vaccinetypeid) {
		this.vaccinetypeid = vaccinetypeid;
	}
	public int getVaccinelotid() {
		return vaccinelotid;
	}
	public void setVaccinelotid(int vaccinelotid) {
		this.vaccinelotid = vaccinelotid;
	}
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
	public String getVaccinetypename() {
		return vaccinetypename;
	}
	public void setVaccinetypename(String vaccinetypename) {
		this.vaccinetypename = vaccinetypename;
	}
	public String getVaccinelotname() {
		return vaccinelotname;
	}
	public void setVaccinelotname(String vaccinelotname) {
		this.vaccinelotname = vaccinelotname;
	}
	public String getProvidername() {
		return providername;
	}
	public void setProvidername(String providername) {
		this.providername = providername;
	}
}
