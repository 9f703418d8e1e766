/*
 * Holds one patient allergy entry: String ids for patient, provider and practice; int codes for
 * type, subtype, location, reaction and severity; and a start date, comments and a status. Every
 * field is read and written only through its own getter and setter. Nothing checks the range of a
 * code or whether the codes agree with one another.
 */
package com.sybeza.patient.command;

public class PatientAllergyCommand {
	private int allergyid;
	private String patientid=null;
	private String providerid=null;
	private String practiceid=null;
	/**
	 * These five int codes start at 0 on a new object and are set independently; setting a subtype
	 * does not check that it fits the current type.
	 */
	private int allergytypeid;
	private int allergysubtypeid;
	private int allergylocationid;
	private int allergyreactionid;	
	private int allergyseverityid;
	private String startdate=null;
	private String comments=null;
	/**
	 * No range is enforced, so any int, negatives included, is stored by setStatus and returned
	 * unchanged.
	 */
	private int status;
	
	
	public int getAllergyid() {
		return allergyid;
	}
	public void setAllergyid(int allergyid) {
		this.allergyid = allergyid;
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
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getAllergysubtypeid() {
		return allergysubtypeid;
	}
	public void setAllergysubtypeid(int allergysubtypeid) {
		this.allergysubtypeid = allergysubtypeid;
	}
	
	public int getAllergytypeid() {
		return allergytypeid;
	}
	public void setAllergytypeid(int allergytypeid) {
		this.allergytypeid = allergytypeid;
	}

	
	

}
