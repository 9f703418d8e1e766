/*
 * Read-only settings for showing a time value: the time base, the AM/PM style, the hour, minute
 * and second styles, the AM and PM strings, and the separators between hour, minute and second.
 */
package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.enums.AMPMType;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.TimeBase;

/** How a time field's value is shown. */
public interface IRCMTimeProperties {
	TimeBase timeBase();
	AMPMType AMPMType();
	HourType hourType();
	MinuteType minuteType();
	SecondType secondType();
	String PMString();
	String AMString();
	String minuteSecondSeparator();
	String hourMinuteSeparator();
}
