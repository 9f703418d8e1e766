/*
 * Read-only settings for showing a date value: a default format choice, the order of the date
 * parts, the styles of year, month, day, day of week and era, the calendar, and the separator
 * strings placed between the parts.
 */
package com.dranetor.reports.recordcontentmodel;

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

/** How a date field's value is shown. */
public interface IRCMDateProperties {
	WindowsDefaultType defaultFormatType();
	DateOrder dateOrder();
	YearType yearType();
	MonthType monthType();
	DayType dayType();
	DayOfWeekType dayOfWeekType();
	DayOfWeekPosition dayOfWeekPosition();
	DayOfWeekEnclosure dayOfWeekEnclosure();
	EraType eraType();
	CalendarType calendarType();
	/**
	 * The numbered separators and the day-of-week separator come back as strings, not single
	 * characters.
	 */
	String zeroSeparator();
	String firstSeparator();
	String secondSeparator();
	String thirdSeparator();
	String dayOfWeekSeparator();
}
