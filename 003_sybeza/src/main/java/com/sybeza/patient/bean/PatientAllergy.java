/*
 * Holds one allergy entry for a patient: five int ids with their matching name Strings, plus
 * startdate, comments and an int status. PatientDAO saves, updates, deletes and lists these by id,
 * patient or practice.
 */
package com.sybeza.patient.bean;

public class PatientAllergy 
{
	/**
	 * allergyid is an int, yet getPatientAllergyListById takes the id as a String, so a caller
	 * converts it first; for example, 42 becomes "42".
	 */
	private int allergyid;
	private String patientid=null;
	private String providerid=null;
	private String practiceid=null;
	/**
	 * The five int ids default to 0 when not set, so a 0 here cannot be told apart from an id that
	 * was never assigned. Nothing in the bean checks them.
	 */
	private int allergytypeid;
	private int allergysubtypeid;
	private int allergylocationid;
	private int allergyreactionid;
	private int allergyseverityid;
	private String startdate=null;
	private String comments=null;
	/**
	 * As in Patient, status is a primitive int, so an unset value reads 0.
	 */
	private int status;
	/**
	 * Each name field is independent of its id field: setting allergytypeid leaves allergytypename
	 * unchanged. The two agree only if the caller sets both.
	 */
	private String allergytypename=null;
	private String allergysubtypename=null;
	private String allergylocationname=null;
	private String allergyreactionname=null;
	private String allergyseverityname=null;
	public int getAllergyid() {
		return allergyid;
	}
	public void setAllergyid(int allergyid) {
		this.allergyid = allergyid;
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
	public int getAllergytypeid() {
		return allergytypeid;
	}
	public void setAllergytypeid(int allergytypeid) {
		this.allergytypeid = allergytypeid;
	}
	public int getAllergysubtypeid() {
		return allergysubtypeid;
	}
	public void setAllergysubtypeid(int allergysubtypeid) {
		this.allergysubtypeid = allergysubtypeid;
	}
	public int getAllergylocationid() {
		return allergylocationid;
	}
	public void setAllergylocationid(int allergylocationid) {
		this.allergylocationid = allergylocationid;
	}
	public int getAllergyreactionid() {
		return allergyreactionid;
	}
	public void setAllergyreactionid(int allergyreactionid) {
		this.allergyreactionid = allergyreactionid;
	}
	public int getAllergyseverityid() {
		return allergyseverityid;
	}
	public void setAllergyseverityid(int allergyseverityid) {
		this.allergyseverityid = allergyseverityid;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getAllergytypename() {
		return allergytypename;
	}
	public void setAllergytypename(String allergytypename) {
		this.allergytypename = allergytypename;
	}
	public String getAllergysubtypename() {
		return allergysubtypename;
	}
	public void setAllergysubtypename(String allergysubtypename) {
		this.allergysubtypename = allergysubtypename;
	}
	public String getAllergylocationname() {
		return allergylocationname;
	}
	public void setAllergylocationname(String allergylocationname) {
		this.allergylocationname = allergylocationname;
	}
	public String getAllergyreactionname() {
		return allergyreactionname;
	}
	public void setAllergyreactionname(String allergyreactionname) {
		this.allergyreactionname = allergyreactionname;
	}
	public String getAllergyseverityname() {
		return allergyseverityname;
	}
	public void setAllergyseverityname(String allergyseverityname) {
		this.allergyseverityname = allergyseverityname;
	}
}
