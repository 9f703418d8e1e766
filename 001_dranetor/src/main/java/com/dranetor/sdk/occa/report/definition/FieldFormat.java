/*
 * Each part is a separate slot that the constructor fills only when the value type needs it; the
 * others stay null until a setter stores one. The numeric, time and date-time parts are typed. The
 * string, date, common and boolean parts are kept as Object, so their setters take typed
 * interfaces but their getters return Object and callers cast.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * The format of a field's value. It holds the parts its value type uses: a number part for
 * numbers and currencies, a time part for times and date-times, a date-time part for dates and
 * date-times.
 */
public class FieldFormat extends ModelObject implements IFieldFormat {
	private INumericFieldFormat m_NumericFormat;
	private ITimeFieldFormat m_TimeFormat;
	private IDateTimeFieldFormat m_DateTimeFormat;
	private Object m_StringFormat;
	private Object m_DateFormat;
	private Object m_CommonFormat;
	private Object m_BooleanFormat;

	/**
	 * Leaves every part null.
	 */
	public FieldFormat() {
	}

	/** A format with the parts the value type uses. */
	public FieldFormat(FieldValueType type) {
		// The three tests are independent, so one type can get several parts; dateTimeField, for
		// one, always gets both a time part and a date-time part.
		if (usesNumeric(type)) {
			m_NumericFormat = new NumericFieldFormat();
		}
		if (type == FieldValueType.timeField || type == FieldValueType.dateTimeField) {
			m_TimeFormat = new TimeFieldFormat();
		}
		if (type == FieldValueType.dateField || type == FieldValueType.dateTimeField) {
			m_DateTimeFormat = new DateTimeFieldFormat();
		}
	}

	/**
	 * True only for a non-null type whose value() lies in 0 through 7 inclusive. The null check
	 * comes first, so a null type gives false rather than throwing.
	 */
	private static boolean usesNumeric(FieldValueType type) {
		return type != null && type.value() >= 0 && type.value() <= 7;
	}

	public INumericFieldFormat getNumericFormat() {
		return m_NumericFormat;
	}

	public void setNumericFormat(INumericFieldFormat numericFormat) {
		m_NumericFormat = numericFormat;
	}

	public ITimeFieldFormat getTimeFormat() {
		return m_TimeFormat;
	}

	public void setTimeFormat(ITimeFieldFormat timeFormat) {
		m_TimeFormat = timeFormat;
	}

	public IDateTimeFieldFormat getDateTimeFormat() {
		return m_DateTimeFormat;
	}

	public void setDateTimeFormat(IDateTimeFieldFormat dateTimeFormat) {
		m_DateTimeFormat = dateTimeFormat;
	}

	public Object getDateFormat() {
		return m_DateFormat;
	}

	public Object getStringFormat() {
		return m_StringFormat;
	}

	public Object getBooleanFormat() {
		return m_BooleanFormat;
	}

	public Object getCommonFormat() {
		return m_CommonFormat;
	}

	public void setDateFormat(IDateFieldFormat dateFormat) {
		m_DateFormat = dateFormat;
	}

	public void setBooleanFormat(IBooleanFieldFormat booleanFormat) {
		m_BooleanFormat = booleanFormat;
	}

	public void setStringFormat(IStringFieldFormat stringFormat) {
		m_StringFormat = stringFormat;
	}

	public void setCommonFormat(ICommonFieldFormat commonFormat) {
		m_CommonFormat = commonFormat;
	}
}
