/*
 * The kinds of parameter, each with a fixed int code from 0 to 3 that value() returns.
 */
package com.dranetor.sdk.occa.report.data;

public enum ParameterFieldType {
	reportParameter(0),
	queryParameter(1),
	storedProcedureParameter(2),
	connectionParameter(3);

	private final int value;

	private ParameterFieldType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
