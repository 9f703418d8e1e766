/*
 * Holds one prescription entry as providerid, appdate and ten fixed slots, each pairing a
 * madicineN field with its descriptionN. The slot count is set by the fields themselves, so at
 * most ten pairs fit. Prescription instead holds its medicines in a List that has no such limit,
 * so the two shapes differ.
 */
package com.sybeza.patient.command;

public class PrescriptionCommand 
{
	/**
	 * providerid and appdate share names and the String type with Prescription's fields.
	 * Prescription's prescriptionid, patientid, practiceid, presdate and providername have no
	 * counterpart here.
	 */
	private String providerid=null;
	private String appdate=null;
	/**
	 * Each slot pairs madicineN with descriptionN by number, and unused slots stay null. With only
	 * slot 1 filled, slots 2 to 10 give nine null pairs. Nothing here prevents a description from
	 * being set in a slot whose madicine is null.
	 */
	private String madicine1=null;
	private String description1=null;
	private String madicine2=null;
	private String description2=null;
	private String madicine3=null;
	private String description3=null;
	private String madicine4=null;
	private String description4=null;
	private String madicine5=null;
	private String description5=null;
	private String madicine6=null;
	private String description6=null;
	private String madicine7=null;
	private String description7=null;
	private String madicine8=null;
	private String description8=null;
	private String madicine9=null;
	private String description9=null;
	/**
	 * Slot 10 is the last one. No array or loop backs the slots, so each extra slot would need
	 * both fields plus their getters and setters.
	 */
	private String madicine10=null;
	private String description10=null;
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
	public String getMadicine1() {
		return madicine1;
	}
	public void setMadicine1(String madicine1) {
		this.madicine1 = madicine1;
	}
	public String getDescription1() {
		return description1;
	}
	public void setDescription1(String description1) {
		this.description1 = description1;
	}
	public String getMadicine2() {
		return madicine2;
	}
	public void setMadicine2(String madicine2) {
		this.madicine2 = madicine2;
	}
	public String getDescription2() {
		return description2;
	}
	public void setDescription2(String description2) {
		this.description2 = description2;
	}
	public String getMadicine3() {
		return madicine3;
	}
	public void setMadicine3(String madicine3) {
		this.madicine3 = madicine3;
	}
	public String getDescription3() {
		return description3;
	}
	public void setDescription3(String description3) {
		this.description3 = description3;
	}
	public String getMadicine4() {
		return madicine4;
	}
	public void setMadicine4(String madicine4) {
		this.madicine4 = madicine4;
	}
	public String getDescription4() {
		return description4;
	}
	public void setDescription4(String description4) {
		this.description4 = description4;
	}
	public String getMadicine5() {
		return madicine5;
	}
	public void setMadicine5(String madicine5) {
		this.madicine5 = madicine5;
	}
	public String getDescription5() {
		return description5;
	}
	public void setDescription5(String description5) {
		this.description5 = description5;
	}
	public String getMadicine6() {
		return madicine6;
	}
	public void setMadicine6(String madicine6) {
		this.madicine6 = madicine6;
	}
	public String getDescription6() {
		return description6;
	}
	public void setDescription6(String description6) {
		this.description6 = description6;
	}
	public String getMadicine7() {
		return madicine7;
	}
	public void setMadicine7(String madicine7) {
		this.madicine7 = madicine7;
	}
	public String getDescription7() {
		return description7;
	}
	public void setDescription7(String description7) {
		this.description7 = description7;
	}
	public String getMadicine8() {
		return madicine8;
	}
	public void setMadicine8(String madicine8) {
		this.madicine8 = madicine8;
	}
	public String getDescription8() {
		return description8;
	}
	public void setDescription8(String description8) {
		this.description8 = description8;
	}
	public String getMadicine9() {
		return madicine9;
	}
	public void setMadicine9(String madicine9) {
		this.madicine9 = madicine9;
	}
	public String getDescription9() {
		return description9;
	}
	public void setDescription9(String description9) {
		this.description9 = description9;
	}
	public String getMadicine10() {
		return madicine10;
	}
	public void setMadicine10(String madicine10) {
		this.madicine10 = madicine10;
	}
	public String getDescription10() {
		return description10;
	}
	public void setDescription10(String description10) {
		this.description10 = description10;
	}
}
