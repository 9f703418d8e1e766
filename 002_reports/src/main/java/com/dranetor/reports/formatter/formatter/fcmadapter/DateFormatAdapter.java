/*
 * Lets callers of the IFCMDateFormat interface read a date field's formatting settings, which are
 * held in a DateFieldProperties object. Each getter forwards to the property of the same name on
 * every call, so the values returned follow the wrapped object's current state. The adapter adds
 * no defaults, conversions or checks of its own.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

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
import com.dranetor.reports.formattedcontentmodel.IFCMDateFormat;
import com.dranetor.reports.reportdefinition.DateFieldProperties;

public class DateFormatAdapter implements IFCMDateFormat
{
	/**
	 * The only state; it is not checked for null, so a null constructor argument surfaces as a
	 * NullPointerException at the first getter call.
	 */
	final DateFieldProperties dateFormat;		
	
	public DateFormatAdapter(DateFieldProperties dateFieldProperties)
	{
		this.dateFormat = dateFieldProperties;
	}
	
	public DateOrder getDateOrder()
	{
		return this.dateFormat.getDateOrder();
	}

	public YearType getYearType()
	{
		return this.dateFormat.getYearType();
	}

	public MonthType getMonthType()
	{
		return this.dateFormat.getMonthType();
	}

	public DayType getDayType()
	{
		return this.dateFormat.getDayType();
	}

	public DayOfWeekType getDayOfWeekType()
	{
		return this.dateFormat.getDayOfWeekType();
	}

	public WindowsDefaultType getWindowsDefaultType()
	{
		return this.dateFormat.getWindowsDefaultType();
	}

	public EraType getEraType()
	{
		return this.dateFormat.getEraType();
	}

	public CalendarType getCalendarType()
	{
		return this.dateFormat.getCalendarType();
	}

	/**
	 * The four numbered separators and the day-of-week separator are passed through exactly as the
	 * properties return them, null included.
	 */
	public String getZeroSeparator()
	{
		return this.dateFormat.getZeroSeparator();
	}

	public String getFirstSeparator()
	{
		return this.dateFormat.getFirstSeparator();
	}

	public String getSecondSeparator()
	{
		return this.dateFormat.getSecondSeparator();
	}

	public String getThirdSeparator()
	{
		return this.dateFormat.getThirdSeparator();
	}

	public String getDayOfWeekSeparator()
	{
		return this.dateFormat.getDayOfWeekSeparator();
	}

	public DayOfWeekPosition getDayOfWeekPosition()
	{
		return this.dateFormat.getDayOfWeekPosition();
	}

	public DayOfWeekEnclosure getDayOfWeekEnclosure()
	{
		return this.dateFormat.getDayOfWeekEnclosure();
	}


}
