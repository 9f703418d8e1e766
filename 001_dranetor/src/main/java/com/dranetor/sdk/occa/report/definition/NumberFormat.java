package com.dranetor.sdk.occa.report.definition;

public enum NumberFormat {
	currencyMillions(0),
	currencyNoDecimal(1),
	currencyThousands(2),
	currencyTwoDecimal(3),
	customNumberFormat(4),
	millionsNoDecimal(5),
	noDecimal(6),
	oneDecimal(7),
	percentNoDecimal(8),
	percentOneDecimal(9),
	percentTwoDecimal(10),
	thousandsNoDecimal(11),
	twoDecimal(12);

	private final int value;

	private NumberFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
