/*
 * Plain bean pairing an allergy reaction's id and name with a location's id and name. The two
 * pairs are set independently, and nothing here keeps them consistent with each other. Unset ints
 * read 0 and unset strings read null.
 */
package com.sybeza.doctor.bean;

public class AllergyReaction 
{
	private int allergyreactionid;
	private int allergylocationid;
	private String allergylocationname=null;
	private String allergyreactionname=null;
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
	public String getAllergylocationname() {
		return allergylocationname;
	}
	public void setAllergylocationname(String allergylocationname) {
		this.allergylocationname = allergylocationname;
	}
}
