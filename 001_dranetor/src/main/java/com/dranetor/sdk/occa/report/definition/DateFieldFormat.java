/*
 * Holds the settings of a date format: calendar, order of year, month and day, separators, day,
 * month and year forms, day-of-week options, era and whether system defaults apply. Each setting
 * is a plain field with a getter and a setter, and a condition formula list beside them has one
 * slot per setting, indexed by DateFieldFormatConditionFormulaType.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class DateFieldFormat extends ModelObject implements IDateFieldFormat {
	/**
	 * No setting has an initializer, so each reads as null until set; only the formula list starts
	 * as an object.
	 */
	private DateCalendarType m_CalendarType;
	/**
	 * The slot for a setting is that setting's DateFieldFormatConditionFormulaType value, e.g.
	 * yearFormat at index 14.
	 */
	private DateFieldFormatConditionFormulas m_ConditionFormulas = new DateFieldFormatConditionFormulas();
	/**
	 * Separators are free strings; nothing checks their length or content, and null is kept as is.
	 */
	private String m_DateFirstSeparator;
	private DateOrder m_DateOrder;
	private String m_DatePrefixSeparator;
	private String m_DateSecondSeparator;
	private String m_DateSuffixSeparator;
	private DayFormat m_DayFormat;
	/**
	 * The four day-of-week fields are independent: setting the type does not set position,
	 * separator or enclosure.
	 */
	private DayOfWeekEnclosure m_DayOfWeekEnclosure;
	private DayOfWeekPosition m_DayOfWeekPosition;
	private String m_DayOfWeekSeparator;
	private DayOfWeekType m_DayOfWeekType;
	private DateEraType m_EraType;
	private MonthFormat m_MonthFormat;
	/**
	 * Stored apart from the explicit settings; changing it does not alter any of them.
	 */
	private DateSystemDefaultType m_SystemDefaultType;
	private YearFormat m_YearFormat;

	public DateCalendarType getCalendarType() {
		return m_CalendarType;
	}

	public DateFieldFormatConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public String getDateFirstSeparator() {
		return m_DateFirstSeparator;
	}

	public DateOrder getDateOrder() {
		return m_DateOrder;
	}

	public String getDatePrefixSeparator() {
		return m_DatePrefixSeparator;
	}

	public String getDateSecondSeparator() {
		return m_DateSecondSeparator;
	}

	public String getDateSuffixSeparator() {
		return m_DateSuffixSeparator;
	}

	public DayFormat getDayFormat() {
		return m_DayFormat;
	}

	public DayOfWeekEnclosure getDayOfWeekEnclosure() {
		return m_DayOfWeekEnclosure;
	}

	public DayOfWeekPosition getDayOfWeekPosition() {
		return m_DayOfWeekPosition;
	}

	public String getDayOfWeekSeparator() {
		return m_DayOfWeekSeparator;
	}

	public DayOfWeekType getDayOfWeekType() {
		return m_DayOfWeekType;
	}

	public DateEraType getEraType() {
		return m_EraType;
	}

	public MonthFormat getMonthFormat() {
		return m_MonthFormat;
	}

	public DateSystemDefaultType getSystemDefaultType() {
		return m_SystemDefaultType;
	}

	public YearFormat getYearFormat() {
		return m_YearFormat;
	}

	public void setCalendarType(DateCalendarType calendarType) {
		m_CalendarType = calendarType;
	}

	/**
	 * Replaces the whole formula list with the given object, and formulas in the old list stay
	 * behind with it.
	 */
	public void setConditionFormulas(DateFieldFormatConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}

	public void setDateFirstSeparator(String dateFirstSeparator) {
		m_DateFirstSeparator = dateFirstSeparator;
	}

	public void setDateOrder(DateOrder dateOrder) {
		m_DateOrder = dateOrder;
	}

	public void setDatePrefixSeparator(String datePrefixSeparator) {
		m_DatePrefixSeparator = datePrefixSeparator;
	}

	public void setDateSecondSeparator(String dateSecondSeparator) {
		m_DateSecondSeparator = dateSecondSeparator;
	}

	public void setDateSuffixSeparator(String dateSuffixSeparator) {
		m_DateSuffixSeparator = dateSuffixSeparator;
	}

	public void setDayFormat(DayFormat dayFormat) {
		m_DayFormat = dayFormat;
	}

	public void setDayOfWeekEnclosure(DayOfWeekEnclosure dayOfWeekEnclosure) {
		m_DayOfWeekEnclosure = dayOfWeekEnclosure;
	}

	public void setDayOfWeekPosition(DayOfWeekPosition dayOfWeekPosition) {
		m_DayOfWeekPosition = dayOfWeekPosition;
	}

	public void setDayOfWeekSeparator(String dayOfWeekSeparator) {
		m_DayOfWeekSeparator = dayOfWeekSeparator;
	}

	public void setDayOfWeekType(DayOfWeekType dayOfWeekType) {
		m_DayOfWeekType = dayOfWeekType;
	}

	public void setEraType(DateEraType eraType) {
		m_EraType = eraType;
	}

	public void setMonthFormat(MonthFormat monthFormat) {
		m_MonthFormat = monthFormat;
	}

	public void setSystemDefaultType(DateSystemDefaultType systemDefaultType) {
		m_SystemDefaultType = systemDefaultType;
	}

	public void setYearFormat(YearFormat yearFormat) {
		m_YearFormat = yearFormat;
	}
}
