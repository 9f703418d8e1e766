/*
 * Pairs a pharmacy's int id, which is 0 until set, with its name, which is null until set; the
 * bean holds no other state.
 */
package com.sybeza.doctor.bean;

/**
 * A pharmacy an e-script is sent to.
 */
public class Pharmacy {

	private int pharmacyid;
	private String pharmacyname = null;
	public int getPharmacyid() {
		return pharmacyid;
	}
	public void setPharmacyid(int pharmacyid) {
		this.pharmacyid = pharmacyid;
	}
	public String getPharmacyname() {
		return pharmacyname;
	}
	public void setPharmacyname(String pharmacyname) {
		this.pharmacyname = pharmacyname;
	}

}
