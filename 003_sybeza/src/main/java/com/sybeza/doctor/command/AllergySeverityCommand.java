package com.sybeza.doctor.command;

/**
 * <p>This class is to store all the variables of AllergySeverity.
 * Getters and Setters methods of AllergySeverity variables
 *
 */

public class AllergySeverityCommand {  
	
	/**
	 * Setters keep values as given, with no check. An unset id reads 0 and an unset name reads
	 * null.
	 */
	private int allergyseverityid;
	private String allergyseverityname = null;
	public int getAllergyseverityid() {
		return allergyseverityid;
	}
	public void setAllergyseverityid(int allergyseverityid) {
		this.allergyseverityid = allergyseverityid;
	}
	public String getAllergyseverityname() {
		return allergyseverityname;
	}
	public void setAllergyseverityname(String allergyseverityname) {
		this.allergyseverityname = allergyseverityname;
	}

}
