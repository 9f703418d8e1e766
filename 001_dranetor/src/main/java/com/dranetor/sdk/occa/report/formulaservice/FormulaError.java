/*
 * One formula error: a message and start and end locations. The locations can be set but no method
 * here reads them back, while the message has both a getter and a setter. FormulaErrors can hold
 * these objects.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.sdk.occa.report.data.IFormulaError;
import com.dranetor.sdk.occa.report.lib.ModelObject;

public class FormulaError extends ModelObject implements IFormulaError {
	private int m_EndLocation;
	private int m_StartLocation;
	private String m_ErrorMessage;

	public void setEndLocation(int endLocation) {
		m_EndLocation = endLocation;
	}

	public void setStartLocation(int startLocation) {
		m_StartLocation = startLocation;
	}

	public String getErrorMessage() {
		return m_ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		m_ErrorMessage = errorMessage;
	}
}
