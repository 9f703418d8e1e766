/*
 * Carries e-script form data, with one getter and setter per field and no other logic. It has the
 * same ids, script text, date and status as the EScript bean. It has none of EScript's display
 * names for script type, pharmacy, patient or provider, so this class alone cannot fill them.
 */
package com.sybeza.doctor.command;

/**
 * <p>This class is to store all the variables of EScript.
 * Getters and Setters methods of EScript variables
 *
 */

public class EScriptCommand {
	private int escriptid;
	private int scripttypeid;
	/**
	 * An int, while practiceid below is a String; these match the types used in EScript.
	 */
	private int pharmacyid;
	private String patientid = null;
	private String providerid = null;
	private String practiceid = null;
	private String script = null;
	/**
	 * Raw text; no date check is made.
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

	
}
