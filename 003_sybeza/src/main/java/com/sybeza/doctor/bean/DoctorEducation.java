/*
 * Ties an education name to a doctor by doctorid; educationid is an int that reads 0 until set,
 * and the strings read null until set.
 */
package com.sybeza.doctor.bean;

/**
 * One education entry of a doctor.
 */
public class DoctorEducation {

	private int educationid;
	private String doctorid = null;
	private String educationname = null;
	public int getEducationid() {
		return educationid;
	}
	public void setEducationid(int educationid) {
		this.educationid = educationid;
	}
	public String getDoctorid() {
		return doctorid;
	}
	public void setDoctorid(String doctorid) {
		this.doctorid = doctorid;
	}
	public String getEducationname() {
		return educationname;
	}
	public void setEducationname(String educationname) {
		this.educationname = educationname;
	}

}
