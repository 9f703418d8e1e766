/*
 * Enumerates era display choices, with codes 0 to 2 in declaration order.
 */
package com.dranetor.sdk.occa.report.definition;

public enum DateEraType {
	shortEra(0),
	longEra(1),
	noEra(2);

	private final int value;

	private DateEraType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
