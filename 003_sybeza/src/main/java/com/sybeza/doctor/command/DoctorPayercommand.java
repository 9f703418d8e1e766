package com.sybeza.doctor.command;

/**
 * Form value of the practice payer page: the id of the payer to add.
 */
public class DoctorPayercommand {

	private String selectedPayer = null;
	public String getSelectedPayer() {
		return selectedPayer;
	}
	public void setSelectedPayer(String selectedPayer) {
		this.selectedPayer = selectedPayer;
	}

}
