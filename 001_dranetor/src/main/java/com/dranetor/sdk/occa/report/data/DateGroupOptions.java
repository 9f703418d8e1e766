/*
 * Group options for a group on a date or time field; they add the interval by which the groups are
 * broken up.
 */
package com.dranetor.sdk.occa.report.data;

public class DateGroupOptions extends GroupOptions implements IDateGroupOptions {
	private DateCondition m_DateCondition;

	public DateCondition getDateCondition() {
		return m_DateCondition;
	}

	public void setDateCondition(DateCondition dateCondition) {
		m_DateCondition = dateCondition;
	}
}
