/*
 * Holds four text fields of a facility form, all null until set and never checked; practiceid,
 * status and facilitiesid, which saveFacilities and updateFacilities also write, are not part of
 * it.
 */
package com.sybeza.doctor.command;

/**
 * Form values of the facility pages.
 */
public class FacilitiesCommand {

	private String facilitiesname = null;
	private String address = null;
	private String phone = null;
	private String fax = null;
	public String getFacilitiesname() {
		return facilitiesname;
	}
	public void setFacilitiesname(String facilitiesname) {
		this.facilitiesname = facilitiesname;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}

}
