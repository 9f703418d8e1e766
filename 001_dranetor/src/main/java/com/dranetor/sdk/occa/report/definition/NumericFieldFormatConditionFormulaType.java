/*
 * Keys for NumericFieldFormat condition formulas. Each value() runs 0 to 13 in declaration order
 * and also serves as the slot index in NumericFieldFormatConditionFormulas, so changing a code
 * changes which slot getFormula and setFormula use.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum NumericFieldFormatConditionFormulaType implements ConditionFormulaType {
	allowFieldClipping(0),
	currencyPosition(1),
	currencySymbol(2),
	currencySymbolFormat(3),
	decimalSymbol(4),
	displayReverseSign(5),
	enableSuppressIfZero(6),
	enableUseLeadZero(7),
	nDecimalPlaces(8),
	negativeFormat(9),
	oneCurrencySymbolPerPage(10),
	roundingFormat(11),
	thousandSymbol(12),
	thousandsSeparator(13);

	private final int value;

	private NumericFieldFormatConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
