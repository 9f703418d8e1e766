package com.sybeza.doctor.command;

/**
 * <p>This class is to store all the variables of ScriptType.
 * Getters and Setters methods of ScriptType variables
 *
 */

public class ScriptTypeCommand {
	
	/**
	 * Mirrors ScriptType field for field. An unset id reads 0 and an unset name reads null.
	 */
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
