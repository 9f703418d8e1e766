/*
 * Preset number formats with explicit int codes. The codes do not follow declaration order, so use
 * value() and not ordinal(): currencyMillions has ordinal 0 but value() 12.
 */
package com.dranetor.sdk.occa.report.definition;

public enum NumberFormat {
	currencyMillions(12),
	currencyNoDecimal(3),
	currencyThousands(11),
	currencyTwoDecimal(4),
	customNumberFormat(8),
	millionsNoDecimal(10),
	noDecimal(0),
	oneDecimal(1),
	percentNoDecimal(5),
	percentOneDecimal(6),
	percentTwoDecimal(7),
	thousandsNoDecimal(9),
	twoDecimal(2);

	private final int value;

	private NumberFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
