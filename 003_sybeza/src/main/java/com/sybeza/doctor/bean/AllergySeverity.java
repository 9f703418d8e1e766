/*
 * Plain bean holding an allergy severity id and its name; the id reads 0 and the name reads null
 * until set.
 */
package com.sybeza.doctor.bean;

public class AllergySeverity 
{
	private int allergyseverityid;
	private String allergyseverityname=null;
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
