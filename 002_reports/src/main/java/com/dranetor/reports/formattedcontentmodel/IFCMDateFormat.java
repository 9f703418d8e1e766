/*
 * Describes how a date field is written out: the order of its parts, how the year, month, day and
 * day of the week are each shown, the era and calendar, the separator strings and where the day of
 * the week goes. Exporters read it through IFCMFieldFormat.getDateFormat.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.enums.CalendarType;
import com.dranetor.reports.common.enums.DateOrder;
import com.dranetor.reports.common.enums.DayOfWeekEnclosure;
import com.dranetor.reports.common.enums.DayOfWeekPosition;
import com.dranetor.reports.common.enums.DayOfWeekType;
import com.dranetor.reports.common.enums.DayType;
import com.dranetor.reports.common.enums.EraType;
import com.dranetor.reports.common.enums.MonthType;
import com.dranetor.reports.common.enums.WindowsDefaultType;
import com.dranetor.reports.common.enums.YearType;

/** The date format of a field as the formatted content model shows it. */
public interface IFCMDateFormat {
	DateOrder getDateOrder();
	YearType getYearType();
	MonthType getMonthType();
	DayType getDayType();
	DayOfWeekType getDayOfWeekType();
	WindowsDefaultType getWindowsDefaultType();
	EraType getEraType();
	CalendarType getCalendarType();
	/**
	 * Four separator strings, zero to third, are kept apart from the day-of-week separator below.
	 */
	String getZeroSeparator();
	String getFirstSeparator();
	String getSecondSeparator();
	String getThirdSeparator();
	/**
	 * The day of the week has its own separator, position and enclosure, independent of the
	 * separators between the other date parts.
	 */
	String getDayOfWeekSeparator();
	DayOfWeekPosition getDayOfWeekPosition();
	DayOfWeekEnclosure getDayOfWeekEnclosure();
}
