package com.dranetor.sdk.occa.report.data;

public interface IRunningTotalField extends ISummaryFieldBase {
	IGroup getEvaluateCondition();

	/** The group on whose change the total is evaluated; null evaluates it for every record. */
	void setEvaluateCondition(IGroup group);

	RunningTotalEvaluateConditionType getEvaluateConditionType();
}
