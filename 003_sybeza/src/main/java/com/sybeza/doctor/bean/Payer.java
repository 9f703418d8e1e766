/*
 * Bean for a payer: an int id that is 0 until set, and name and status as Strings that are null
 * until set.
 */
package com.sybeza.doctor.bean;

/**
 * An insurance payer.
 */
public class Payer {

	private int payerid;
	private String payername = null;
	/**
	 * status is text here, unlike the int status of DoctorPayer and Facilities.
	 */
	private String status = null;
	public int getPayerid() {
		return payerid;
	}
	public void setPayerid(int payerid) {
		this.payerid = payerid;
	}
	public String getPayername() {
		return payername;
	}
	public void setPayername(String payername) {
		this.payername = payername;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}
