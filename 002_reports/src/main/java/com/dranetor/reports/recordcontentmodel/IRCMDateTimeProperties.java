package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.enums.DateTimeOrder;

/** How a date-time field's value is shown. */
public interface IRCMDateTimeProperties {
	DateTimeOrder dateTimeOrder();
	String separator();
}
