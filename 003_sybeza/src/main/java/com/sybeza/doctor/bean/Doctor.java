/*
 * Holds a practice user as a mutable bean: private fields, each with a getter that returns it and
 * a setter that replaces it, and no validation, copying or derived values. Every field starts as
 * null, so any value not set or not loaded reads back as null. The three lists are raw, so nothing
 * checks what they hold, and the bean stores and returns the caller's own list object.
 */
package com.sybeza.doctor.bean;

import java.util.List;

/**
 * A user of a practice (doctor or staff), stored in tbluser. The name, practice, specialty, edit level and the three lists are shown values, not stored with the user.
 */
public class Doctor {

	/**
	 * The user's key, kept as a String, unlike the int ids of the other beans here.
	 */
	private String userid = null;
	/**
	 * Holds whatever text the caller sets; the bean neither encodes nor checks it.
	 */
	private String password = null;
	/**
	 * fname, mname and lname are separate from name: setting them leaves name unchanged, so name
	 * must be set on its own.
	 */
	private String fname = null;
	private String mname = null;
	private String lname = null;
	private String email = null;
	private String phone = null;
	private String address = null;
	private String city = null;
	private String state = null;
	private String zip = null;
	private String country = null;
	/**
	 * roleid is kept as a String.
	 */
	private String roleid = null;
	/**
	 * The four audit fields are plain strings; nothing here fills or updates them when other
	 * setters run.
	 */
	private String createdby = null;
	private String creationdate = null;
	private String lastmodifiedby = null;
	private String lastmodifieddate = null;
	private String name = null;
	private String practicename = null;
	private String practicetitle = null;
	private String specialtyname = null;
	private String editlevelname = null;
	/**
	 * These raw Lists start as null, not empty, so readers must check for null before iterating.
	 */
	private List educationList = null;
	private List awardList = null;
	private List associationList = null;
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getMname() {
		return mname;
	}
	public void setMname(String mname) {
		this.mname = mname;
	}
	public String getLname() {
		return lname;
	}
	public void setLname(String lname) {
		this.lname = lname;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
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
	public String getRoleid() {
		return roleid;
	}
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	public String getCreatedby() {
		return createdby;
	}
	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}
	public String getCreationdate() {
		return creationdate;
	}
	public void setCreationdate(String creationdate) {
		this.creationdate = creationdate;
	}
	public String getLastmodifiedby() {
		return lastmodifiedby;
	}
	public void setLastmodifiedby(String lastmodifiedby) {
		this.lastmodifiedby = lastmodifiedby;
	}
	public String getLastmodifieddate() {
		return lastmodifieddate;
	}
	public void setLastmodifieddate(String lastmodifieddate) {
		this.lastmodifieddate = lastmodifieddate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPracticename() {
		return practicename;
	}
	public void setPracticename(String practicename) {
		this.practicename = practicename;
	}
	public String getPracticetitle() {
		return practicetitle;
	}
	public void setPracticetitle(String practicetitle) {
		this.practicetitle = practicetitle;
	}
	public String getSpecialtyname() {
		return specialtyname;
	}
	public void setSpecialtyname(String specialtyname) {
		this.specialtyname = specialtyname;
	}
	public String getEditlevelname() {
		return editlevelname;
	}
	public void setEditlevelname(String editlevelname) {
		this.editlevelname = editlevelname;
	}
	public List getEducationList() {
		return educationList;
	}
	public void setEducationList(List educationList) {
		// The caller's list is stored, not copied, so later changes to it show through
		// getEducationList.
		this.educationList = educationList;
	}
	public List getAwardList() {
		return awardList;
	}
	public void setAwardList(List awardList) {
		this.awardList = awardList;
	}
	public List getAssociationList() {
		return associationList;
	}
	public void setAssociationList(List associationList) {
		this.associationList = associationList;
	}

}
