/*
 * Carries one e-script record as plain fields, each with a getter and setter and no logic between
 * them. Several ids sit beside a matching display text: script type, pharmacy, patient and
 * provider. Nothing in the class keeps each pair in step, so whoever fills it must set both. Every
 * setter stores its argument unchanged, with no null, range or format check.
 */
package com.sybeza.doctor.bean;

public class EScript {
	/**
	 * The int fields start at 0 and the String fields at null, so an id that was never assigned
	 * reads as 0 and cannot be told apart from a real 0.
	 */
	private int escriptid;
	private int scripttypeid;
	private String scripttype = null;
	private int pharmacyid;
	private String pharmacyname = null;
	private String patientid = null;
	private String patientname = null;
	private String providerid = null;
	private String providername = null;
	/**
	 * Held as a String even though pharmacyid is an int, so callers pass it as text.
	 */
	private String practiceid = null;
	private String script = null;
	/**
	 * Kept as raw text; no date parsing or format check happens here.
	 */
	private String scriptdate = null;
	private int status;
	
	public int getEscriptid() {
		return escriptid;
	}
	public void setEscriptid(int escriptid) {
		this.escriptid = escriptid;
	}



	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}



	public int getPharmacyid() {
		return pharmacyid;
	}
	public void setPharmacyid(int pharmacyid) {
		this.pharmacyid = pharmacyid;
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


	public String getScript() {
		return script;
	}
	public void setScript(String script) {
		this.script = script;
	}



	public String getScriptdate() {
		return scriptdate;
	}
	public void setScriptdate(String scriptdate) {
		this.scriptdate = scriptdate;
	}



	public int getScripttypeid() {
		return scripttypeid;
	}
	public void setScripttypeid(int scripttypeid) {
		this.scripttypeid = scripttypeid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getPharmacyname() {
		return pharmacyname;
	}
	public void setPharmacyname(String pharmacyname) {
		this.pharmacyname = pharmacyname;
	}
	public String getScripttype() {
		return scripttype;
	}
	public void setScripttype(String scripttype) {
		this.scripttype = scripttype;
	}
	public String getPatientname() {
		return patientname;
	}
	public void setPatientname(String patientname) {
		this.patientname = patientname;
	}
	public String getProvidername() {
		return providername;
	}
	public void setProvidername(String providername) {
		this.providername = providername;
	}
	
	
	
}
