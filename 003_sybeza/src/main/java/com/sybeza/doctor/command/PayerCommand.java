/*
 * Holds the payer name and its status as text, both null until set; this class neither converts
 * nor checks them.
 */
package com.sybeza.doctor.command;

/**
 * Form values of the payer pages.
 */
public class PayerCommand {

	private String payername = null;
	private String status = null;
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
