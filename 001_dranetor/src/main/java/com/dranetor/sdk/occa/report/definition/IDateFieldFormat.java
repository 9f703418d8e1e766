package com.dranetor.sdk.occa.report.definition;

public interface IDateFieldFormat {
	Object getCalendarType();
	DateFieldFormatConditionFormulas getConditionFormulas();
	String getDateFirstSeparator();
	Object getDateOrder();
	String getDatePrefixSeparator();
	String getDateSecondSeparator();
	String getDateSuffixSeparator();
	DayFormat getDayFormat();
	Object getDayOfWeekEnclosure();
	Object getDayOfWeekPosition();
	String getDayOfWeekSeparator();
	Object getDayOfWeekType();
	Object getEraType();
	MonthFormat getMonthFormat();
	Object getSystemDefaultType();
	YearFormat getYearFormat();

	void setCalendarType(Object calendarType);

	void setConditionFormulas(DateFieldFormatConditionFormulas conditionFormulas);

	void setDateFirstSeparator(String dateFirstSeparator);

	void setDateOrder(Object dateOrder);

	void setDatePrefixSeparator(String datePrefixSeparator);

	void setDateSecondSeparator(String dateSecondSeparator);

	void setDateSuffixSeparator(String dateSuffixSeparator);

	void setDayFormat(DayFormat dayFormat);

	void setDayOfWeekEnclosure(Object dayOfWeekEnclosure);

	void setDayOfWeekPosition(Object dayOfWeekPosition);

	void setDayOfWeekSeparator(String dayOfWeekSeparator);

	void setDayOfWeekType(Object dayOfWeekType);

	void setEraType(Object eraType);

	void setMonthFormat(MonthFormat monthFormat);

	void setSystemDefaultType(Object systemDefaultType);

	void setYearFormat(YearFormat yearFormat);
}
