/*
 * Pairs a script type's numeric id with its name; they start at 0 and null, and the setters store
 * values without any check.
 */
package com.sybeza.doctor.bean;

public class ScriptType {
	
	private int scripttypeid;
	private String scripttypename = null;
	public int getScripttypeid() {
		return scripttypeid;
	}
	public void setScripttypeid(int scripttypeid) {
		this.scripttypeid = scripttypeid;
	}
	public String getScripttypename() {
		return scripttypename;
	}
	public void setScripttypename(String scripttypename) {
		this.scripttypename = scripttypename;
	}
	
	

}
