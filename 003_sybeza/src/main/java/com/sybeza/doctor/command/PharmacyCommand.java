package com.sybeza.doctor.command;

/**
 * Form value of the pharmacy pages.
 */
public class PharmacyCommand {

	private String pharmacyname = null;
	public String getPharmacyname() {
		return pharmacyname;
	}
	public void setPharmacyname(String pharmacyname) {
		this.pharmacyname = pharmacyname;
	}

}
