/*
 * How a number is written out: decimal places and rounding, thousand and decimal symbols, the
 * currency symbol and its position, the negative style and how zero is shown. IFCMFieldFormat
 * returns this same type for both its numeric and its currency format, so one reader serves both.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.enums.CurrencyPosition;
import com.dranetor.reports.common.enums.CurrencySymbol;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.RoundingType;

/** The numeric format of a field as the formatted content model shows it. */
public interface IFCMNumericFormat {
	CurrencyPosition getCurrencyPositionType();
	NegativeType getNegativeType();
	CurrencySymbol getCurrencySymbolType();
	RoundingType getRoundingType();
	int getNDecimalPlaces();
	String getThousandSymbol();
	String getDecimalSymbol();
	String getCurrencySymbol();
	String getZeroValue();
	boolean suppressingIfZero();
	boolean useThousandsSeparators();
	boolean useLeadingZero();
	boolean useOneCurrencySymbolPerPage();
	boolean useReverseSign();
	boolean useAccountingFormat();
	boolean allowingFieldClipping();
}
