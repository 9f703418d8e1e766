/*
 * Formula value types with fixed integer codes. A range code is its base plus 4096 (number 6
 * becomes numberRange 4102), an array code is base plus 8192 (8198), and a range array adds both
 * (12294).
 */
package com.dranetor.sdk.occa.report.formulaservice;

public enum FormulaValueType {
	number(6),
	currency(7),
	bool(8),
	date(9),
	time(10),
	string(11),
	dateTime(15),
	unknown(255),
	numberRange(4102),
	currencyRange(4103),
	dateRange(4105),
	timeRange(4106),
	stringRange(4107),
	dateTimeRange(4111),
	unknownRange(4351),
	numberArray(8198),
	currencyArray(8199),
	booleanArray(8200),
	dateArray(8201),
	timeArray(8202),
	stringArray(8203),
	dateTimeArray(8207),
	unknownArray(8447),
	numberRangeArray(12294),
	currencyRangeArray(12295),
	dateRangeArray(12297),
	timeRangeArray(12298),
	stringRangeArray(12299),
	dateTimeRangeArray(12303),
	unknownRangeArray(12543);

	private final int value;

	private FormulaValueType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
