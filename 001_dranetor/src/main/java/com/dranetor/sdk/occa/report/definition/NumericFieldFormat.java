/*
 * Mutable number format state behind INumericFieldFormat: each property is a private field, its
 * getter returns it and its setter overwrites it, with no validation and no updates to other
 * fields. Condition formulas live in a NumericFieldFormatConditionFormulas list that starts empty
 * and is handed out live, so callers edit it in place.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * The number part of a field format.
 */
public class NumericFieldFormat extends ModelObject implements INumericFieldFormat {
	/**
	 * The currency, decimal, thousand and zero-value strings start as null until they are set.
	 */
	private String m_CurrencySymbol;
	private String m_DecimalSymbol;
	/**
	 * Defaults are 2 places and roundToHundredth; the two fields are set independently, so
	 * changing one leaves the other as it was.
	 */
	private int m_NDecimalPlaces = 2;
	private RoundingType m_RoundingFormat = RoundingType.roundToHundredth;
	private String m_ThousandSymbol;
	/**
	 * Enum fields start at the values shown here and never start null; the boolean flags below
	 * start false, so thousands separators, suppress-if-zero, lead zero, reverse sign, clipping
	 * and accounting style are off by default.
	 */
	private CurrencyPositionFormat m_CurrencyPosition = CurrencyPositionFormat.leadingCurrencyOutsideNegative;
	private boolean m_OneCurrencySymbolPerPage;
	private String m_ZeroValueString;
	private CurrencySymbolType m_CurrencySymbolFormat = CurrencySymbolType.noSymbol;
	private boolean m_AllowFieldClipping;
	private boolean m_UseAccountingFormat;
	private NegativeType m_NegativeFormat = NegativeType.leadingMinus;
	private boolean m_ThousandsSeparator;
	private boolean m_EnableSuppressIfZero;
	private boolean m_EnableUseLeadZero;
	private boolean m_DisplayReverseSign;
	/**
	 * Created per instance, so two formats share a list only if setConditionFormulas is given the
	 * same list for both.
	 */
	private NumericFieldFormatConditionFormulas m_ConditionFormulas = new NumericFieldFormatConditionFormulas();

	public int getNDecimalPlaces() {
		return m_NDecimalPlaces;
	}

	public RoundingType getRoundingFormat() {
		return m_RoundingFormat;
	}

	public void setCurrencySymbol(String currencySymbol) {
		m_CurrencySymbol = currencySymbol;
	}

	public void setDecimalSymbol(String decimalSymbol) {
		m_DecimalSymbol = decimalSymbol;
	}

	public void setRoundingFormat(RoundingType roundingFormat) {
		m_RoundingFormat = roundingFormat;
	}

	public void setThousandSymbol(String thousandSymbol) {
		m_ThousandSymbol = thousandSymbol;
	}

	public void setOneCurrencySymbolPerPage(boolean oneCurrencySymbolPerPage) {
		m_OneCurrencySymbolPerPage = oneCurrencySymbolPerPage;
	}

	public void setCurrencyPosition(CurrencyPositionFormat currencyPosition) {
		m_CurrencyPosition = currencyPosition;
	}

	public void setCurrencySymbolFormat(CurrencySymbolType currencySymbolFormat) {
		m_CurrencySymbolFormat = currencySymbolFormat;
	}

	public void setZeroValueString(String zeroValueString) {
		m_ZeroValueString = zeroValueString;
	}

	public boolean getUseAccountingFormat() {
		return m_UseAccountingFormat;
	}

	public boolean getAllowFieldClipping() {
		return m_AllowFieldClipping;
	}

	public String getZeroValueString() {
		return m_ZeroValueString;
	}

	public String getThousandSymbol() {
		return m_ThousandSymbol;
	}

	public boolean getThousandsSeparator() {
		return m_ThousandsSeparator;
	}

	public boolean getOneCurrencySymbolPerPage() {
		return m_OneCurrencySymbolPerPage;
	}

	public NegativeType getNegativeFormat() {
		return m_NegativeFormat;
	}

	public boolean getEnableUseLeadZero() {
		return m_EnableUseLeadZero;
	}

	public boolean getEnableSuppressIfZero() {
		return m_EnableSuppressIfZero;
	}

	/**
	 * Returns the stored list itself, so setFormula on the result changes this format's formulas.
	 */
	public NumericFieldFormatConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public CurrencyPositionFormat getCurrencyPosition() {
		return m_CurrencyPosition;
	}

	public String getCurrencySymbol() {
		return m_CurrencySymbol;
	}

	public CurrencySymbolType getCurrencySymbolFormat() {
		return m_CurrencySymbolFormat;
	}

	public String getDecimalSymbol() {
		return m_DecimalSymbol;
	}

	public boolean getDisplayReverseSign() {
		return m_DisplayReverseSign;
	}

	public void setAllowFieldClipping(boolean allowFieldClipping) {
		m_AllowFieldClipping = allowFieldClipping;
	}

	public void setDisplayReverseSign(boolean displayReverseSign) {
		m_DisplayReverseSign = displayReverseSign;
	}

	public void setEnableSuppressIfZero(boolean enableSuppressIfZero) {
		m_EnableSuppressIfZero = enableSuppressIfZero;
	}

	public void setEnableUseLeadZero(boolean enableUseLeadZero) {
		m_EnableUseLeadZero = enableUseLeadZero;
	}

	/**
	 * Stores any int, negatives included, without a check.
	 */
	public void setNDecimalPlaces(int nDecimalPlaces) {
		m_NDecimalPlaces = nDecimalPlaces;
	}

	public void setThousandsSeparator(boolean thousandsSeparator) {
		m_ThousandsSeparator = thousandsSeparator;
	}

	public void setUseAccountingFormat(boolean useAccountingFormat) {
		m_UseAccountingFormat = useAccountingFormat;
	}

	public void setNegativeFormat(NegativeType negativeFormat) {
		m_NegativeFormat = negativeFormat;
	}

	/**
	 * Replaces the whole list; passing null makes getConditionFormulas return null.
	 */
	public void setConditionFormulas(NumericFieldFormatConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}
}
