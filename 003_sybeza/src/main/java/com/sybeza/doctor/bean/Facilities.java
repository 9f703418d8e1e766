/*
 * Bean for a facility of a practice, linked by the int practiceid; address, phone and fax are free
 * text with no format check. The ints read 0 and the strings null until set.
 */
package com.sybeza.doctor.bean;

/**
 * A facility (place of work) of a practice.
 */
public class Facilities {

	/**
	 * An unset id reads as 0, and the bean cannot tell that apart from a real id of 0.
	 */
	private int facilitiesid;
	private String facilitiesname = null;
	private int practiceid;
	private String address = null;
	private String phone = null;
	private String fax = null;
	/**
	 * An int status; the bean gives its values no meaning and checks no range.
	 */
	private int status;
	public int getFacilitiesid() {
		return facilitiesid;
	}
	public void setFacilitiesid(int facilitiesid) {
		this.facilitiesid = facilitiesid;
	}
	public String getFacilitiesname() {
		return facilitiesname;
	}
	public void setFacilitiesname(String facilitiesname) {
		this.facilitiesname = facilitiesname;
	}
	public int getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(int practiceid) {
		this.practiceid = practiceid;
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
