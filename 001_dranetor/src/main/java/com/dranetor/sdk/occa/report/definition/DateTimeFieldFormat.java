package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * The date-time part of a field format.
 */
public class DateTimeFieldFormat extends ModelObject implements IDateTimeFieldFormat {
	private DateTimeOrder m_DateTimeOrder;

	public void setDateTimeOrder(DateTimeOrder dateTimeOrder) {
		m_DateTimeOrder = dateTimeOrder;
	}
}
