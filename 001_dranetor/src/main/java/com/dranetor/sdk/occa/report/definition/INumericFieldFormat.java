/*
 * Number display settings: decimal places and rounding, currency symbol, format and position,
 * decimal and thousand symbols, negative, reverse-sign and zero handling, lead zero, clipping,
 * accounting style, and a list of condition formulas. Each setting is a plain getter and setter
 * pair.
 */
package com.dranetor.sdk.occa.report.definition;

public interface INumericFieldFormat {
	/**
	 * NumericFieldFormat stores decimal places and rounding type in separate fields, so changing
	 * one does not adjust the other.
	 */
	int getNDecimalPlaces();
	RoundingType getRoundingFormat();
	void setCurrencySymbol(String currencySymbol);
	void setDecimalSymbol(String decimalSymbol);
	void setRoundingFormat(RoundingType roundingFormat);
	void setThousandSymbol(String thousandSymbol);

	NumericFieldFormatConditionFormulas getConditionFormulas();

	CurrencyPositionFormat getCurrencyPosition();

	String getCurrencySymbol();

	CurrencySymbolType getCurrencySymbolFormat();

	String getDecimalSymbol();

	boolean getDisplayReverseSign();

	boolean getEnableSuppressIfZero();

	boolean getEnableUseLeadZero();

	NegativeType getNegativeFormat();

	boolean getOneCurrencySymbolPerPage();

	/**
	 * A boolean switch for the separator, kept apart from getThousandSymbol, which returns the
	 * separator text itself.
	 */
	boolean getThousandsSeparator();

	String getThousandSymbol();

	String getZeroValueString();

	boolean getAllowFieldClipping();

	boolean getUseAccountingFormat();

	void setZeroValueString(String zeroValueString);

	void setCurrencySymbolFormat(CurrencySymbolType currencySymbolFormat);

	void setCurrencyPosition(CurrencyPositionFormat currencyPosition);

	void setOneCurrencySymbolPerPage(boolean oneCurrencySymbolPerPage);

	void setAllowFieldClipping(boolean allowFieldClipping);

	void setDisplayReverseSign(boolean displayReverseSign);

	void setEnableSuppressIfZero(boolean enableSuppressIfZero);

	void setEnableUseLeadZero(boolean enableUseLeadZero);

	void setNDecimalPlaces(int nDecimalPlaces);

	void setThousandsSeparator(boolean thousandsSeparator);

	void setUseAccountingFormat(boolean useAccountingFormat);

	void setNegativeFormat(NegativeType negativeFormat);

	void setConditionFormulas(NumericFieldFormatConditionFormulas conditionFormulas);
}
