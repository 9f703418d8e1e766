package com.sybeza.doctor.command;

/**
 * Form value of the specialty pages.
 */
public class SpecialtyCommand {

	private String specialityname = null;
	public String getSpecialityname() {
		return specialityname;
	}
	public void setSpecialityname(String specialityname) {
		this.specialityname = specialityname;
	}

}
