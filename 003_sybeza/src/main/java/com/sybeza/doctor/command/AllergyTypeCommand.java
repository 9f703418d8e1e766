package com.sybeza.doctor.command;

/**
 * <p>This class is to store all the variables of AllergyType.
 * Getters and Setters methods of AllergyType variables
 *
 */

public class AllergyTypeCommand {   
	
	/**
	 * Setters keep values as given. An unset id reads 0 and an unset name reads null.
	 */
	private int allergytypeid;
	private String allergytypename = null;
	public int getAllergytypeid() {
		return allergytypeid;
	}
	public void setAllergytypeid(int allergytypeid) {
		this.allergytypeid = allergytypeid;
	}
	public String getAllergytypename() {
		return allergytypename;
	}
	public void setAllergytypename(String allergytypename) {
		this.allergytypename = allergytypename;
	}
	
	
	

}
