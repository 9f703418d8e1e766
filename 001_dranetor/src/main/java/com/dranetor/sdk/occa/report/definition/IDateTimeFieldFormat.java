/*
 * A combined date and time format: the order of the two parts, the string between them, and
 * condition formulas.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IDateTimeFieldFormat {
	void setDateTimeOrder(DateTimeOrder dateTimeOrder);

	DateTimeFieldFormatConditionFormulas getConditionFormulas();

	DateTimeOrder getDateTimeOrder();

	String getDateTimeSeparator();

	void setDateTimeSeparator(String dateTimeSeparator);

	void setConditionFormulas(DateTimeFieldFormatConditionFormulas conditionFormulas);
}
