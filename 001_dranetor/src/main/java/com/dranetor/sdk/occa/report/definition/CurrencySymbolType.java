/*
 * Enumerates currency symbol modes with codes 0 to 2 in declaration order.
 */
package com.dranetor.sdk.occa.report.definition;

public enum CurrencySymbolType {
	noSymbol(0),
	fixedSymbol(1),
	floatingSymbol(2);

	private final int value;

	private CurrencySymbolType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
