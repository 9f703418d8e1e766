/*
 * Holds one patient's account, contact and audit values as a mutable bean with a getter and setter
 * per field, and PatientDAO takes it whole for login checks, saving, updating and deleting. Every
 * value except status is a String, so dates and codes are kept exactly as given, with no parsing
 * or checking.
 */
package com.sybeza.patient.bean;

public class Patient 
{
	/**
	 * Each String field starts as null, so its getter returns null until the setter runs. Setters
	 * store the argument as is, including null or blank text.
	 */
	private String patientid=null;
	/**
	 * checkPatientLogin in PatientDAO takes a whole Patient rather than separate values, so a
	 * login check reads this password from the same bean that carries the account's other fields.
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
	 * PatientCommand has no fields for these four values or for status, so they have to be set on
	 * the Patient by some other step.
	 */
	private String createdate=null;
	private String createdby=null;
	private String modifidate=null;
	private String modifiedby=null;
	/**
	 * status is a primitive int, so a fresh Patient reports 0 and cannot show that status was
	 * never set. reminderstatus, by contrast, is a String that starts as null.
	 */
	private int status;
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
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getCreatedby() {
		return createdby;
	}
	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}
	public String getModifidate() {
		return modifidate;
	}
	public void setModifidate(String modifidate) {
		this.modifidate = modifidate;
	}
	public String getModifiedby() {
		return modifiedby;
	}
	public void setModifiedby(String modifiedby) {
		this.modifiedby = modifiedby;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getReminderstatus() {
		return reminderstatus;
	}
	public void setReminderstatus(String reminderstatus) {
		this.reminderstatus = reminderstatus;
	}
}
