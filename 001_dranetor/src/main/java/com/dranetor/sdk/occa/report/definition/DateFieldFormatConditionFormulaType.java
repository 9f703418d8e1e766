/*
 * Names one condition formula slot per DateFieldFormat setting, with names matching those
 * settings. value() runs 0 to 14 in declaration order and is the index
 * DateFieldFormatConditionFormulas uses.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum DateFieldFormatConditionFormulaType implements ConditionFormulaType {
	calendarType(0),
	dateFirstSeparator(1),
	dateOrder(2),
	datePrefixSeparator(3),
	dateSecondSeparator(4),
	dateSuffixSeparator(5),
	dayFormat(6),
	dayOfWeekEnclosure(7),
	dayOfWeekPosition(8),
	dayOfWeekSeparator(9),
	dayOfWeekType(10),
	eraType(11),
	monthFormat(12),
	systemDefaultType(13),
	yearFormat(14);

	private final int value;

	private DateFieldFormatConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
