/*
 * Plain holder for the values those forms send, with one getter and setter per field and no checks
 * or conversions. Every String starts null, and specialityid and editlavelid start at 0, so a form
 * that omits a field leaves that default in place. The numbered education, award and association
 * fields give the profile form four fixed entries of each kind.
 */
package com.sybeza.doctor.command;

/**
 * Form values of the login, signup, profile, user and password pages.
 */
public class DoctorCommand {

	/**
	 * The login id; DoctorDAOImpl finds tbluser rows by userid, and checkUser reports whether such
	 * a row already exists.
	 */
	private String userid = null;
	/**
	 * Held as plain text; this class neither encodes nor clears it, while DoctorDAOImpl.checkLogin
	 * compares tbluser.password against an encoded password.
	 */
	private String password = null;
	/**
	 * No method here compares confpassword or newpassword with password; equality has to be
	 * checked by whoever reads the form.
	 */
	private String confpassword = null;
	private String newpassword = null;
	/**
	 * DoctorDAOImpl's login check matches tblpractice.practicename exactly, so a practice name
	 * used for login must be spelled as stored.
	 */
	private String practicename = null;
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
	 * A tblspecialty id; stays 0 if the form sends none.
	 */
	private int specialityid;
	/**
	 * Spelled like the tbldocinfo column editlavelid that DoctorDAOImpl reads and writes; it holds
	 * a tbleditlevel id, as the join on editlevelid in getDoctorList shows.
	 */
	private int editlavelid;
	/**
	 * The four education slots; DoctorDAOImpl keeps education entries as separate
	 * tbldoctoreducation rows, one name per row together with the doctor's id.
	 */
	private String educationname1 = null;
	private String educationname2 = null;
	private String educationname3 = null;
	private String educationname4 = null;
	/**
	 * Spelled awarname like the tbldoctoraward column, which holds one award name per row.
	 */
	private String awarname1 = null;
	private String awarname2 = null;
	private String awarname3 = null;
	private String awarname4 = null;
	/**
	 * Same four-slot layout for tbldoctorassociation rows, one associationname each.
	 */
	private String associationname1 = null;
	private String associationname2 = null;
	private String associationname3 = null;
	private String associationname4 = null;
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
	public String getConfpassword() {
		return confpassword;
	}
	public void setConfpassword(String confpassword) {
		this.confpassword = confpassword;
	}
	public String getNewpassword() {
		return newpassword;
	}
	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}
	public String getPracticename() {
		return practicename;
	}
	public void setPracticename(String practicename) {
		this.practicename = practicename;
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
	public int getSpecialityid() {
		return specialityid;
	}
	public void setSpecialityid(int specialityid) {
		this.specialityid = specialityid;
	}
	public int getEditlavelid() {
		return editlavelid;
	}
	public void setEditlavelid(int editlavelid) {
		this.editlavelid = editlavelid;
	}
	public String getEducationname1() {
		return educationname1;
	}
	public void setEducationname1(String educationname1) {
		this.educationname1 = educationname1;
	}
	public String getEducationname2() {
		return educationname2;
	}
	public void setEducationname2(String educationname2) {
		this.educationname2 = educationname2;
	}
	public String getEducationname3() {
		return educationname3;
	}
	public void setEducationname3(String educationname3) {
		this.educationname3 = educationname3;
	}
	public String getEducationname4() {
		return educationname4;
	}
	public void setEducationname4(String educationname4) {
		this.educationname4 = educationname4;
	}
	public String getAwarname1() {
		return awarname1;
	}
	public void setAwarname1(String awarname1) {
		this.awarname1 = awarname1;
	}
	public String getAwarname2() {
		return awarname2;
	}
	public void setAwarname2(String awarname2) {
		this.awarname2 = awarname2;
	}
	public String getAwarname3() {
		return awarname3;
	}
	public void setAwarname3(String awarname3) {
		this.awarname3 = awarname3;
	}
	public String getAwarname4() {
		return awarname4;
	}
	public void setAwarname4(String awarname4) {
		this.awarname4 = awarname4;
	}
	public String getAssociationname1() {
		return associationname1;
	}
	public void setAssociationname1(String associationname1) {
		this.associationname1 = associationname1;
	}
	public String getAssociationname2() {
		return associationname2;
	}
	public void setAssociationname2(String associationname2) {
		this.associationname2 = associationname2;
	}
	public String getAssociationname3() {
		return associationname3;
	}
	public void setAssociationname3(String associationname3) {
		this.associationname3 = associationname3;
	}
	public String getAssociationname4() {
		return associationname4;
	}
	public void setAssociationname4(String associationname4) {
		this.associationname4 = associationname4;
	}

}
