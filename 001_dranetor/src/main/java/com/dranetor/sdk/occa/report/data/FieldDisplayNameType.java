/*
 * Which name of a field getDisplayName returns; fieldName, like any unmatched kind, gives the
 * plain name.
 */
package com.dranetor.sdk.occa.report.data;

public enum FieldDisplayNameType {
	fieldName(0),
	formulaName(1),
	headingText(2),
	shortName(3);

	private final int value;

	private FieldDisplayNameType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
