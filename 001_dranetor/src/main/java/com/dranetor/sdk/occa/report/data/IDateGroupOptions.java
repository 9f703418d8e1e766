package com.dranetor.sdk.occa.report.data;

/**
 * Group options that add a settable date condition to the common group options.
 */
public interface IDateGroupOptions extends IGroupOptions {
	DateCondition getDateCondition();

	void setDateCondition(DateCondition dateCondition);
}
