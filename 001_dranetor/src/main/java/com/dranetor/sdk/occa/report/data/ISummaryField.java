package com.dranetor.sdk.occa.report.data;

public interface ISummaryField extends ISummaryFieldBase {
	IGroup getGroup();
	IGroup getSecondGroupForPercentage();
	IField getSecondarySummarizedField();
	boolean isPercentageSummary();
	boolean isSummarizedAcrossHierarchy();
	void setGroup(IGroup group);
	void setOperation(SummaryOperation summaryOperation);
	void setOperationParameter(int index);
	void setPercentageSummary(boolean flag);
	void setSecondGroupForPercentage(IGroup group);
	void setSecondarySummarizedField(IField field);
	void setSummarizedAcrossHierarchy(boolean flag);
	void setSummarizedField(IField field);
}
