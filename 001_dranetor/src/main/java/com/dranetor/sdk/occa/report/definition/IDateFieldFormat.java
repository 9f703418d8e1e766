/*
 * Date format settings: calendar, era and system default types, date order, day, month and year
 * formats, four separators, the day-of-week type, position, enclosure and separator, and condition
 * formulas.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IDateFieldFormat {
	DateCalendarType getCalendarType();
	DateFieldFormatConditionFormulas getConditionFormulas();
	/**
	 * The date takes four separator strings, prefix, first, second and suffix, and each is set on
	 * its own.
	 */
	String getDateFirstSeparator();
	DateOrder getDateOrder();
	String getDatePrefixSeparator();
	String getDateSecondSeparator();
	String getDateSuffixSeparator();
	DayFormat getDayFormat();
	DayOfWeekEnclosure getDayOfWeekEnclosure();
	DayOfWeekPosition getDayOfWeekPosition();
	/**
	 * The day-of-week separator is a string apart from the four date separators.
	 */
	String getDayOfWeekSeparator();
	DayOfWeekType getDayOfWeekType();
	DateEraType getEraType();
	MonthFormat getMonthFormat();
	DateSystemDefaultType getSystemDefaultType();
	YearFormat getYearFormat();

	void setCalendarType(DateCalendarType calendarType);

	/**
	 * Replaces the whole formula list at once.
	 */
	void setConditionFormulas(DateFieldFormatConditionFormulas conditionFormulas);

	void setDateFirstSeparator(String dateFirstSeparator);

	void setDateOrder(DateOrder dateOrder);

	void setDatePrefixSeparator(String datePrefixSeparator);

	void setDateSecondSeparator(String dateSecondSeparator);

	void setDateSuffixSeparator(String dateSuffixSeparator);

	void setDayFormat(DayFormat dayFormat);

	void setDayOfWeekEnclosure(DayOfWeekEnclosure dayOfWeekEnclosure);

	void setDayOfWeekPosition(DayOfWeekPosition dayOfWeekPosition);

	void setDayOfWeekSeparator(String dayOfWeekSeparator);

	void setDayOfWeekType(DayOfWeekType dayOfWeekType);

	void setEraType(DateEraType eraType);

	void setMonthFormat(MonthFormat monthFormat);

	void setSystemDefaultType(DateSystemDefaultType systemDefaultType);

	void setYearFormat(YearFormat yearFormat);
}
