package com.dranetor.reports.formattedcontentmodel;

/** The format of a field (one of the typed formats) as the formatted content model shows it. */
public interface IFCMFieldFormat {
	boolean useSystemDefaultFormatting();
	IFCMNumericFormat getNumericFormat();
	IFCMNumericFormat getCurrencyFormat();
	IFCMBooleanFormat getBooleanFormat();
	IFCMDateFormat getDateFormat();
	IFCMTimeFormat getTimeFormat();
	IFCMDateTimeFormat getDateTimeFormat();
	IFCMStringFormat getStringFormat();
}
