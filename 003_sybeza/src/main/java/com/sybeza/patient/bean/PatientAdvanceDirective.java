/*
 * Carries one advance directive for a patient, holding the patient, practice and provider ids, a
 * servicedate and the directive text as Strings. PatientDAO saves, updates, deletes and lists
 * these by id, patient or practice.
 */
package com.sybeza.patient.bean;

public class PatientAdvanceDirective 
{
	/**
	 * advdirectiveid is an int that reads 0 until set, while the DAO lookup by id takes it as a
	 * String.
	 */
	private int advdirectiveid;
	private String patientid=null;
	private String practiceid=null;
	private String providerid=null;
	private String servicedate=null;
	private String directive=null;
	public int getAdvdirectiveid() {
		return advdirectiveid;
	}
	public void setAdvdirectiveid(int advdirectiveid) {
		this.advdirectiveid = advdirectiveid;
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
	public String getServicedate() {
		return servicedate;
	}
	public void setServicedate(String servicedate) {
		this.servicedate = servicedate;
	}
	public String getDirective() {
		return directive;
	}
	public void setDirective(String directive) {
		this.directive = directive;
	}
}
