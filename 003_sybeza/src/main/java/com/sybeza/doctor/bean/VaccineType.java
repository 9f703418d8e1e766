/*
 * Pairs a vaccine type's numeric id with its name; both start unset, as 0 and null, and the
 * setters store any value unchecked.
 */
package com.sybeza.doctor.bean;

public class VaccineType {
	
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
