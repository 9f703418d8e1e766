package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.enums.DateTimeOrder;

/** The date-time format of a field as the formatted content model shows it. */
public interface IFCMDateTimeFormat {
	DateTimeOrder getDateTimeOrder();
	String getSeparator();
}
