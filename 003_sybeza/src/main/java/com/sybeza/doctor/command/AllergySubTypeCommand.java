package com.sybeza.doctor.command;

/**
 * <p>This class is to store all the variables of AllergySubType.
 * Getters and Setters methods of AllergySubType variables
 *
 */

public class AllergySubTypeCommand { 
	
	private int allergysubtypeid;
	/**
	 * Parent type id for this subtype. It is not validated here and reads 0 when never set, the
	 * same as a stored 0.
	 */
	private int allergytypeid;
	private String allergysubtypename = null;
	public int getAllergysubtypeid() {
		return allergysubtypeid;
	}
	public void setAllergysubtypeid(int allergysubtypeid) {
		this.allergysubtypeid = allergysubtypeid;
	}
	public String getAllergysubtypename() {
		return allergysubtypename;
	}
	public void setAllergysubtypename(String allergysubtypename) {
		this.allergysubtypename = allergysubtypename;
	}
	public int getAllergytypeid() {
		return allergytypeid;
	}
	public void setAllergytypeid(int allergytypeid) {
		this.allergytypeid = allergytypeid;
	}
	
	


	
}
