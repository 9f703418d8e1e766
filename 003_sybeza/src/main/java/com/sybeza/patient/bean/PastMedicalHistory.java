/*
 * A mutable holder for one record of a patient's past history: an int id, three String ids and
 * eight free-text sections. Each field has a getter and setter pair that stores or returns the
 * value as given, with no validation, so any caller may set fields in any order. An instance
 * carries no behaviour beyond holding these values.
 */
package com.sybeza.patient.bean;

public class PastMedicalHistory 
{
	/**
	 * Unlike the other ids this one is an int, so an unset record reads 0 here rather than null.
	 */
	private int pmhid;
	/**
	 * The patient, practice and provider ids are held as String, so the setters accept any text,
	 * including empty or null.
	 */
	private String patientid=null;
	private String practiceid=null;
	private String providerid=null;
	/**
	 * Each history section below starts null; a getter on a section never set returns null, not an
	 * empty string.
	 */
	private String majorevents=null;
	private String allergies=null;
	private String medicalprob=null;
	private String familymedicalhist=null;
	private String preventativecare=null;
	private String socialhist=null;
	private String nutritionhist=null;
	private String develophist=null;
	public int getPmhid() {
		return pmhid;
	}
	/**
	 * Any int is accepted, including 0 or negative values, since nothing here checks the range.
	 */
	public void setPmhid(int pmhid) {
		this.pmhid = pmhid;
	}
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}
	public String getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(String practiceid) {
		this.practiceid = practiceid;
	}
	public String getProviderid() {
		return providerid;
	}
	public void setProviderid(String providerid) {
		this.providerid = providerid;
	}
	public String getMajorevents() {
		return majorevents;
	}
	public void setMajorevents(String majorevents) {
		this.majorevents = majorevents;
	}
	public String getAllergies() {
		return allergies;
	}
	public void setAllergies(String allergies) {
		this.allergies = allergies;
	}
	public String getMedicalprob() {
		return medicalprob;
	}
	public void setMedicalprob(String medicalprob) {
		this.medicalprob = medicalprob;
	}
	public String getFamilymedicalhist() {
		return familymedicalhist;
	}
	public void setFamilymedicalhist(String familymedicalhist) {
		this.familymedicalhist = familymedicalhist;
	}
	public String getPreventativecare() {
		return preventativecare;
	}
	public void setPreventativecare(String preventativecare) {
		this.preventativecare = preventativecare;
	}
	public String getSocialhist() {
		return socialhist;
	}
	public void setSocialhist(String socialhist) {
		this.socialhist = socialhist;
	}
	public String getNutritionhist() {
		return nutritionhist;
	}
	public void setNutritionhist(String nutritionhist) {
		this.nutritionhist = nutritionhist;
	}
	public String getDevelophist() {
		return develophist;
	}
	public void setDevelophist(String develophist) {
		this.develophist = develophist;
	}
}
