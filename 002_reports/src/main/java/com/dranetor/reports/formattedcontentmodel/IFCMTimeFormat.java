package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.enums.AMPMType;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.TimeBase;

/** The time format of a field as the formatted content model shows it. */
public interface IFCMTimeFormat {
	TimeBase getTimeBase();
	AMPMType getAMPMType();
	HourType getHourType();
	MinuteType getMinuteType();
	SecondType getSecondType();
	String getAMString();
	String getPMString();
	String getHourMinuteSeparator();
	String getMinuteSecondSeparator();
}
