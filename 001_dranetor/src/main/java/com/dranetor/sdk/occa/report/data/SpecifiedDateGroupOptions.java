package com.dranetor.sdk.occa.report.data;

/**
 * Specified group options that also store a date condition, which can be set here but not read.
 */
public class SpecifiedDateGroupOptions extends SpecifiedGroupOptions implements ISpecifiedGroupOptions {
	private DateCondition m_DateCondition;

	public void setDateCondition(DateCondition dateCondition) {
		m_DateCondition = dateCondition;
	}
}
