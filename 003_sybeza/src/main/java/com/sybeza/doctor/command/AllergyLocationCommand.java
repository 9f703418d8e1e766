package com.sybeza.doctor.command;

/**
 * <p>This class is to store all the variables of AllergyLocation.
 * Getters and Setters methods of AllergyLocation variables
 *
 */

public class AllergyLocationCommand { 
	
	/**
	 * Setters store values as passed, with no range or null check. An unset id reads 0 and an
	 * unset name reads null.
	 */
	private int allergylocationid;
	private String allergylocationname = null;
	public int getAllergylocationid() {
		return allergylocationid;
	}
	public void setAllergylocationid(int allergylocationid) {
		this.allergylocationid = allergylocationid;
	}
	public String getAllergylocationname() {
		return allergylocationname;
	}
	public void setAllergylocationname(String allergylocationname) {
		this.allergylocationname = allergylocationname;
	}
	
	

	
}
