package com.dranetor.sdk.occa.report.data;

/**
 * A summary of a field within a group. It holds the operation and its int parameter, a primary and
 * a secondary summarized field, and two flags: one for percentage summaries, which also take a
 * second group, and one for summarizing across a hierarchy. Every part is settable.
 */
public interface ISummaryField extends ISummaryFieldBase {
	IGroup getGroup();
	IGroup getSecondGroupForPercentage();
	IField getSecondarySummarizedField();
	boolean isPercentageSummary();
	boolean isSummarizedAcrossHierarchy();
	void setGroup(IGroup group);
	void setOperation(SummaryOperation operation);
	void setOperationParameter(int operationParameter);
	void setPercentageSummary(boolean percentageSummary);
	void setSecondGroupForPercentage(IGroup secondGroupForPercentage);
	void setSecondarySummarizedField(IField secondarySummarizedField);
	void setSummarizedAcrossHierarchy(boolean summarizedAcrossHierarchy);
	void setSummarizedField(IField summarizedField);

	int getOperationParameter();
}
