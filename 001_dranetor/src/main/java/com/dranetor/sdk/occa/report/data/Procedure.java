package com.dranetor.sdk.occa.report.data;

/**
 * A table that also holds parameters as fields. The list starts empty, and the setter replaces it.
 */
public class Procedure extends Table implements IProcedure {
	private Fields m_Parameters = new Fields();

	public Fields getParameters() {
		return m_Parameters;
	}

	public void setParameters(Fields parameters) {
		m_Parameters = parameters;
	}
}
