/*
 * Enumerates where the currency symbol goes, leading or trailing and inside or outside the
 * negative sign, with codes 0 to 3 in declaration order.
 */
package com.dranetor.sdk.occa.report.definition;

public enum CurrencyPositionFormat {
	leadingCurrencyOutsideNegative(0),
	leadingCurrencyInsideNegative(1),
	trailingCurrencyOutsideNegative(2),
	trailingCurrencyInsideNegative(3);

	private final int value;

	private CurrencyPositionFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
