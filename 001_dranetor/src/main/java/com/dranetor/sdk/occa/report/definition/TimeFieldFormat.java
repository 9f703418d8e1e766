package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * The time part of a field format.
 */
public class TimeFieldFormat extends ModelObject implements ITimeFieldFormat {
	private String m_AMString;
	private String m_PMString;

	public void setAMString(String name) {
		m_AMString = name;
	}

	public void setPMString(String name) {
		m_PMString = name;
	}
}
