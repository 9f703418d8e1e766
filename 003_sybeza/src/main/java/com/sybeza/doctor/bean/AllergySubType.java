/*
 * Plain bean for an allergy subtype that carries its own id and name plus an allergy type's id and
 * name. The type fields are set separately, so nothing here checks that allergytypename matches
 * allergytypeid. Unset ints read 0.
 */
package com.sybeza.doctor.bean;

public class AllergySubType 
{
	private int allergysubtypeid;
	private int allergytypeid;
	private String allergytypename=null;
	private String allergysubtypename=null;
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
	public String getAllergytypename() {
		return allergytypename;
	}
	public void setAllergytypename(String allergytypename) {
		this.allergytypename = allergytypename;
	}
}
