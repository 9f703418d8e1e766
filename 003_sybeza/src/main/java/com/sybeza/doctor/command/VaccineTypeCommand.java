package com.sybeza.doctor.command;

/**
 * <p>This class is to store all the variables of VaccineType.
 * Getters and Setters methods of VaccineType variables
 *
 */

public class VaccineTypeCommand {  
	
	/**
	 * Mirrors VaccineType field for field. Unset values read 0 and null.
	 */
	private int vaccinetypeid;
	private String vaccinetypename = null;
	public int getVaccinetypeid() {
		return vaccinetypeid;
	}
	public void setVaccinetypeid(int vaccinetypeid) {
		this.vaccinetypeid = vaccinetypeid;
	}
	public String getVaccinetypename() {
		return vaccinetypename;
	}
	public void setVaccinetypename(String vaccinetypename) {
		this.vaccinetypename = vaccinetypename;
	}
	

	
}
