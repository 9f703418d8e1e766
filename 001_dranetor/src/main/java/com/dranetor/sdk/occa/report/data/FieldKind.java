/*
 * Kinds of field that each field class reports from getKind; Field itself reports unknownField,
 * and DBField reports DBField.
 */
package com.dranetor.sdk.occa.report.data;

public enum FieldKind {
	unknownField(0),
	DBField(1),
	formulaField(2),
	parameterField(3),
	specialField(4),
	summaryField(5),
	groupNameField(6),
	runningTotalField(7);

	private final int value;

	private FieldKind(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
