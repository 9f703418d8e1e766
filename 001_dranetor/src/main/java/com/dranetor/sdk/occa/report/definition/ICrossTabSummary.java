/*
 * One cross-tab summary: the summary field and the direction its percentage is taken from.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;

public interface ICrossTabSummary {
	ISummaryFieldBase getSummaryField();
	void setSummaryField(ISummaryFieldBase summaryField);

	void setPercentageFrom(SummarizedFieldDirection percentageFrom);

	SummarizedFieldDirection getPercentageFrom();
}
