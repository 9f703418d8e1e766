/*
 * Holds patient details as a bean with a getter and setter per field. Its seventeen fields match
 * Patient's in name and String type. It has no createdate, createdby, modifidate, modifiedby or
 * status, so none of those can be read from it.
 */
package com.sybeza.patient.command;

public class PatientCommand 
{
	/**
	 * All fields start as null, so any value never supplied stays null rather than becoming empty
	 * text. The setters store whatever they receive, without trimming or checking.
	 */
	private String patientid=null;
	/**
	 * password is held as received, like the other fields, and shares its name and type with
	 * Patient's password, so the two line up one to one.
	 */
	private String password=null;
	private String patientemail=null;
	private String fname=null;
	private String lname=null;
	private String dob=null;
	private String address=null;
	private String address2=null;
	private String city=null;
	private String state=null;
	private String zip=null;
	private String country=null;
	private String phone=null;
	private String mob=null;
	private String fax=null;
	private String sex=null;
	/**
	 * reminderstatus is a String here, as in Patient. This class has nothing matching Patient's
	 * int status, which stays separate.
	 */
	private String reminderstatus=null;
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPatientemail() {
		return patientemail;
	}
	public void setPatientemail(String patientemail) {
		this.patientemail = patientemail;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getLname() {
		return lname;
	}
	public void setLname(String lname) {
		this.lname = lname;
	}
	public String getDob() {
		return dob;
	}
	public void setDob(String dob) {
		this.dob = dob;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMob() {
		return mob;
	}
	public void setMob(String mob) {
		this.mob = mob;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getReminderstatus() {
		return reminderstatus;
	}
	public void setReminderstatus(String reminderstatus) {
		this.reminderstatus = reminderstatus;
	}
}
