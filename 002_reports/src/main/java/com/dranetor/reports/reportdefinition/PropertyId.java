package com.dranetor.reports.reportdefinition;

/**
 * The format properties a date format formula can set (see DateFieldProperties).
 */
public enum PropertyId
{
    windowsDefaultType, dateOrder, yearType, monthType, dayType, dayOfWeekType, dayOfWeekPosition,
    dayOfWeekEnclosure, eraType, calendarType, zeroSeparator, firstSeparator, secondSeparator,
    thirdSeparator, dayOfWeekSeparator
}
