package com.dranetor.sdk.occa.report.data;

/**
 * Sets a formula error's message and its start and end locations.
 */
public interface IFormulaError {
	void setEndLocation(int endLocation);
	void setStartLocation(int startLocation);

	void setErrorMessage(String errorMessage);
}
