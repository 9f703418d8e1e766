/*
 * Holds one prescription for a patient: an int id, String patient and provider ids, an int
 * practice id, appdate, presdate, providername, a medicinename, and a raw List of medicines.
 * PatientDAO saves, updates and deletes prescriptions, and reports the highest prescription id.
 */
package com.sybeza.patient.bean;

import java.util.List;

public class Prescription 
{
	private int prescriptionid;
	private String patientid=null;
	/**
	 * practiceid is an int here, while the other beans keep it as a String, so it cannot hold null
	 * and reads 0 when unset.
	 */
	private int practiceid;
	private String providerid=null;
	private String appdate=null;
	private String presdate=null;
	/**
	 * The List is raw, so its element type is not checked. The getter returns the stored list
	 * itself, so changes made through it show up in this bean.
	 */
	private List medicineList=null;
	private String medicinename=null;
	private String providername=null;
	public int getPrescriptionid() {
		return prescriptionid;
	}
	public void setPrescriptionid(int prescriptionid) {
		this.prescriptionid = prescriptionid;
	}
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}
	public int getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(int practiceid) {
		this.practiceid = practiceid;
	}
	public String getProviderid() {
		return providerid;
	}
	public void setProviderid(String providerid) {
		this.providerid = providerid;
	}
	public String getAppdate() {
		return appdate;
	}
	public void setAppdate(String appdate) {
		this.appdate = appdate;
	}
	public String getPresdate() {
		return presdate;
	}
	public void setPresdate(String presdate) {
		this.presdate = presdate;
	}
	public List getMedicineList() {
		return medicineList;
	}
	public void setMedicineList(List medicineList) {
		this.medicineList = medicineList;
	}
	public String getMedicinename() {
		return medicinename;
	}
	public void setMedicinename(String medicinename) {
		this.medicinename = medicinename;
	}
	public String getProvidername() {
		return providername;
	}
	public void setProvidername(String providername) {
		this.providername = providername;
	}
}
