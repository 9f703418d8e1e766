/*
 * Holds one tblspecialty row, filled by column name in DoctorDAOImpl; saveSpecialty writes only
 * specialityname and leaves specialityid to the table.
 */
package com.sybeza.doctor.bean;

/**
 * A medical specialty.
 */
public class Specialty {

	private int specialityid;
	private String specialityname = null;
	public int getSpecialityid() {
		return specialityid;
	}
	public void setSpecialityid(int specialityid) {
		this.specialityid = specialityid;
	}
	public String getSpecialityname() {
		return specialityname;
	}
	public void setSpecialityname(String specialityname) {
		this.specialityname = specialityname;
	}

}
