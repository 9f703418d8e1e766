package com.dranetor.sdk.occa.report.data;

public interface IRunningTotalField extends ISummaryFieldBase {
	/** The group on whose change the total is evaluated; null when the condition is not a group. */
	Object getEvaluateCondition();

	/** The group, field or formula on whose change the total is evaluated; null for every record. */
	void setEvaluateCondition(Object evaluateCondition);

	RunningTotalEvaluateConditionType getEvaluateConditionType();

	void setEvaluateConditionType(RunningTotalEvaluateConditionType evaluateConditionType);

	/** The group or field on whose change the total starts again; null for never. */
	Object getResetCondition();

	void setResetCondition(Object resetCondition);

	RunningTotalResetConditionType getResetConditionType();

	void setResetConditionType(RunningTotalResetConditionType resetConditionType);

	void setSummarizedField(IField summarizedField);

	IField getSecondarySummarizedField();

	void setSecondarySummarizedField(IField secondarySummarizedField);

	void setOperation(SummaryOperation operation);

	int getOperationParameter();

	void setOperationParameter(int operationParameter);
}
