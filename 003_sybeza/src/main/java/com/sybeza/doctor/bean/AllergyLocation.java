/*
 * Plain bean holding an allergy location id and its name; the id reads 0 and the name reads null
 * until set.
 */
package com.sybeza.doctor.bean;

public class AllergyLocation 
{
	private int allergylocationid;
	private String allergylocationname=null;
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
