/*
 * Holds how date and time parts combine: their order, the separator between them and a condition
 * formula list. Order and separator are null until set, while the formula list starts as its own
 * object and setConditionFormulas replaces it whole.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * The date-time part of a field format.
 */
public class DateTimeFieldFormat extends ModelObject implements IDateTimeFieldFormat {
	private DateTimeOrder m_DateTimeOrder;
	private DateTimeFieldFormatConditionFormulas m_ConditionFormulas = new DateTimeFieldFormatConditionFormulas();
	private String m_DateTimeSeparator;

	public void setDateTimeOrder(DateTimeOrder dateTimeOrder) {
		m_DateTimeOrder = dateTimeOrder;
	}

	public String getDateTimeSeparator() {
		return m_DateTimeSeparator;
	}

	/**
	 * Any string, null included, is stored as given.
	 */
	public void setDateTimeSeparator(String dateTimeSeparator) {
		m_DateTimeSeparator = dateTimeSeparator;
	}

	public void setConditionFormulas(DateTimeFieldFormatConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}

	public DateTimeOrder getDateTimeOrder() {
		return m_DateTimeOrder;
	}

	public DateTimeFieldFormatConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}
}
