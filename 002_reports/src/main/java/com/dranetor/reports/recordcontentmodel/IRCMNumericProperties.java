/*
 * Read-only settings for showing a number: zero suppression, negative style, thousands grouping,
 * leading zero, decimal places and rounding, currency symbol kind, position and text, clipping,
 * and accounting and sign options.
 */
package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.enums.CurrencyPosition;
import com.dranetor.reports.common.enums.CurrencySymbol;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.RoundingType;

/** How a numeric field's value is shown. */
public interface IRCMNumericProperties {
	boolean suppressIfZero();
	NegativeType negativeType();
	boolean useThousandsSeparator();
	boolean useLeadingZero();
	int nDecimalPlaces();
	RoundingType roundingType();
	CurrencySymbol currencySymbolType();
	boolean useOneCurrencySymbolPerPage();
	CurrencyPosition currencySymbolPosition();
	/**
	 * These symbols come back as strings, so each may span several characters.
	 */
	String thousandsSymbol();
	String decimalSymbol();
	String currencySymbol();
	boolean allowFieldClipping();
	boolean useAccountingFormat();
	boolean reverseSign();
}
