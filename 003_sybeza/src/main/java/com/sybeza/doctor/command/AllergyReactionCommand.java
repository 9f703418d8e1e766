package com.sybeza.doctor.command;

/**
 * <p>This class is to store all the variables of AllergyReaction.
 * Getters and Setters methods of AllergyReaction variables
 *
 */

public class AllergyReactionCommand {
	
	private int allergyreactionid;
	/**
	 * Links the reaction to a location by id. Nothing here checks that the location exists, and an
	 * unset link reads 0.
	 */
	private int allergylocationid;
	private String allergyreactionname = null;
	public int getAllergylocationid() {
		return allergylocationid;
	}
	public void setAllergylocationid(int allergylocationid) {
		this.allergylocationid = allergylocationid;
	}
	public int getAllergyreactionid() {
		return allergyreactionid;
	}
	public void setAllergyreactionid(int allergyreactionid) {
		this.allergyreactionid = allergyreactionid;
	}
	public String getAllergyreactionname() {
		return allergyreactionname;
	}
	public void setAllergyreactionname(String allergyreactionname) {
		this.allergyreactionname = allergyreactionname;
	}
	
	
	


}
