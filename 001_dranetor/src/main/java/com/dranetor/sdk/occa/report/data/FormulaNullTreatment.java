/*
 * How a formula handles a null field value: as an exception or as a default value.
 */
package com.dranetor.sdk.occa.report.data;

public enum FormulaNullTreatment {
	asException(0),
	asDefaultValue(1);

	private final int value;

	private FormulaNullTreatment(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
