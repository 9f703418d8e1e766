package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * The number part of a field format.
 */
public class NumericFieldFormat extends ModelObject implements INumericFieldFormat {
	private String m_CurrencySymbol;
	private String m_DecimalSymbol;
	private int m_NDecimalPlaces = 2;
	private RoundingType m_RoundingFormat = RoundingType.roundToHundredth;
	private String m_ThousandSymbol;

	public int getNDecimalPlaces() {
		return m_NDecimalPlaces;
	}

	public RoundingType getRoundingFormat() {
		return m_RoundingFormat;
	}

	public void setCurrencySymbol(String name) {
		m_CurrencySymbol = name;
	}

	public void setDecimalSymbol(String name) {
		m_DecimalSymbol = name;
	}

	public void setRoundingFormat(RoundingType roundingType) {
		m_RoundingFormat = roundingType;
	}

	public void setThousandSymbol(String name) {
		m_ThousandSymbol = name;
	}
}
