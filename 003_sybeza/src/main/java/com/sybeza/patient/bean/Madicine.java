/*
 * A plain mutable holder: two int ids and two text fields, each read and written through a getter
 * and setter pair that stores the value without checks.
 */
package com.sybeza.patient.bean;

public class Madicine 
{
	private int madicineid;
	private int prescriptionid;
	/**
	 * Text fields begin as null until set, while the int ids begin at 0.
	 */
	private String madicinename=null;
	private String description=null;
	public int getMadicineid() {
		return madicineid;
	}
	public void setMadicineid(int madicineid) {
		this.madicineid = madicineid;
	}
	public int getPrescriptionid() {
		return prescriptionid;
	}
	public void setPrescriptionid(int prescriptionid) {
		this.prescriptionid = prescriptionid;
	}
	public String getMadicinename() {
		return madicinename;
	}
	public void setMadicinename(String madicinename) {
		this.madicinename = madicinename;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
