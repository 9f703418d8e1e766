/*
 * Plain bean linking an association name to a doctor by the doctor's string id. Its own int
 * associationid reads 0 until set.
 */
package com.sybeza.doctor.bean;

public class DoctorAssociation 
{
	private int associationid;
	private String doctorid=null;
	private String associationname=null;
	public int getAssociationid() {
		return associationid;
	}
	public void setAssociationid(int associationid) {
		this.associationid = associationid;
	}
	public String getAssociationname() {
		return associationname;
	}
	public void setAssociationname(String associationname) {
		this.associationname = associationname;
	}
	public String getDoctorid() {
		return doctorid;
	}
	public void setDoctorid(String doctorid) {
		this.doctorid = doctorid;
	}
}
