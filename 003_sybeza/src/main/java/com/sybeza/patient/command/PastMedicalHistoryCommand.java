/*
 * Holds one past-medical-history record as a mutable bean: an int key plus eleven String fields,
 * each reached through its own getter and setter pair. No constructor is declared, so the implicit
 * no-argument one builds an empty object whose strings are null and whose key is 0. Callers then
 * fill it field by field through the setters. No setter checks, trims or converts its argument,
 * and each getter returns exactly what was last stored.
 */
package com.sybeza.patient.command;

public class PastMedicalHistoryCommand {
	/**
	 * Primitive int, so it reads 0 until setPmhid is called; getPmhid cannot tell a key that was
	 * never set from one set to 0.
	 */
	private int pmhid;
	private String patientid=null;
	private String providerid=null;
	private String practiceid=null;
	private String majorevents=null;
	/**
	 * Free text, unlike the int-coded allergy fields of PatientAllergyCommand; nothing links the
	 * two.
	 */
	private String allergies=null;
	private String medicalprob=null;
	private String familymedicalhist=null;
	private String preventativecare=null;
	private String socialhist=null;
	private String nutritionhist=null;
	private String develophist=null;
	
	public String getAllergies() {
		return allergies;
	}
	public void setAllergies(String allergies) {
		this.allergies = allergies;
	}
	public String getDevelophist() {
		return develophist;
	}
	public void setDevelophist(String develophist) {
		this.develophist = develophist;
	}
	public String getFamilymedicalhist() {
		return familymedicalhist;
	}
	public void setFamilymedicalhist(String familymedicalhist) {
		this.familymedicalhist = familymedicalhist;
	}
	public String getMajorevents() {
		return majorevents;
	}
	public void setMajorevents(String majorevents) {
		this.majorevents = majorevents;
	}
	public String getMedicalprob() {
		return medicalprob;
	}
	public void setMedicalprob(String medicalprob) {
		this.medicalprob = medicalprob;
	}
	public String getNutritionhist() {
		return nutritionhist;
	}
	public void setNutritionhist(String nutritionhist) {
		this.nutritionhist = nutritionhist;
	}
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}
	public int getPmhid() {
		return pmhid;
	}
	public void setPmhid(int pmhid) {
		this.pmhid = pmhid;
	}
	public String getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(String practiceid) {
		this.practiceid = practiceid;
	}
	public String getPreventativecare() {
		return preventativecare;
	}
	public void setPreventativecare(String preventativecare) {
		this.preventativecare = preventativecare;
	}
	public String getProviderid() {
		return providerid;
	}
	public void setProviderid(String providerid) {
		this.providerid = providerid;
	}
	public String getSocialhist() {
		return socialhist;
	}
	public void setSocialhist(String socialhist) {
		this.socialhist = socialhist;
	}
	
	

}
