/*
 * Carries one vaccine lot's form data as plain fields, one getter and setter each, with no logic
 * tying them together.
 */
package com.sybeza.doctor.command;

/**
 * <p>This class is to store all the variables of VaccineLot.
 * Getters and Setters methods of VaccineLot variables
 *
 */

public class VaccineLotCommand {  
	
	private int vaccinelotid;
	private String lotname = null;
	/**
	 * Defaults to 0 until set; nothing here checks it against any vaccine type.
	 */
	private int vaccinetypeid;
	private String manufacturer = null;
	/**
	 * Raw text, so the expiry is never compared to a date in this class.
	 */
	private String expdate = null;
	/**
	 * Only a stored count: the setter accepts any int, negatives included, and nothing here
	 * decrements it.
	 */
	private int dosesremaining;
	private int status;
	public int getDosesremaining() {
		return dosesremaining;
	}
	public void setDosesremaining(int dosesremaining) {
		this.dosesremaining = dosesremaining;
	}
	public String getExpdate() {
		return expdate;
	}
	public void setExpdate(String expdate) {
		this.expdate = expdate;
	}
	public String getLotname() {
		return lotname;
	}
	public void setLotname(String lotname) {
		this.lotname = lotname;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getVaccinelotid() {
		return vaccinelotid;
	}
	public void setVaccinelotid(int vaccinelotid) {
		this.vaccinelotid = vaccinelotid;
	}
	public int getVaccinetypeid() {
		return vaccinetypeid;
	}
	public void setVaccinetypeid(int vaccinetypeid) {
		this.vaccinetypeid = vaccinetypeid;
	}
	
	
	

	
}
