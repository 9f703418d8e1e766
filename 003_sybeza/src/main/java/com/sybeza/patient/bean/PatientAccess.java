/*
 * Pairs a patient id with a provider id, practice id and accessdate, and carries the practice and
 * provider names as separate text. PatientDAO saves these and lists them by patient, or by
 * practice, provider and date together. All six fields are Strings that start as null.
 */
package com.sybeza.patient.bean;

public class PatientAccess 
{
	private String patientid=null;
	private String providerid=null;
	private String practiceid=null;
	private String accessdate=null;
	private String practicename=null;
	private String providername=null;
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
	public String getAccessdate() {
		return accessdate;
	}
	public void setAccessdate(String accessdate) {
		this.accessdate = accessdate;
	}
	public String getPracticename() {
		return practicename;
	}
	public void setPracticename(String practicename) {
		this.practicename = practicename;
	}
	public String getProvidername() {
		return providername;
	}
	public void setProvidername(String providername) {
		this.providername = providername;
	}
}
