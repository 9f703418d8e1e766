/*
 * Plain bean holding an allergy type id and name; until set, the id reads 0 and the name reads
 * null.
 */
package com.sybeza.doctor.bean;

public class AllergyType 
{
	private int allergytypeid;
	private String allergytypename=null;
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
