/*
 * Links a payerid to a user by userid with an int status; the ints read 0 and the strings null
 * until set, and no value is checked.
 */
package com.sybeza.doctor.bean;

/**
 * A payer accepted by a doctor; payername is shown only.
 */
public class DoctorPayer {

	private int payerid;
	private String payername = null;
	private String userid = null;
	/**
	 * status is an int here, while Payer keeps its status as a String.
	 */
	private int status;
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
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
