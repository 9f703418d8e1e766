/*
 * Pairs a summary field with the direction its percentage is taken from; both are null until set
 * and are stored as given.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.lib.ModelObject;

public class CrossTabSummary extends ModelObject implements ICrossTabSummary {
	private SummarizedFieldDirection m_PercentageFrom;
	private ISummaryFieldBase m_SummaryField;

	public SummarizedFieldDirection getPercentageFrom() {
		return m_PercentageFrom;
	}

	public ISummaryFieldBase getSummaryField() {
		return m_SummaryField;
	}

	/**
	 * Null is accepted, as the field starts null anyway.
	 */
	public void setPercentageFrom(SummarizedFieldDirection percentageFrom) {
		m_PercentageFrom = percentageFrom;
	}

	public void setSummaryField(ISummaryFieldBase summaryField) {
		m_SummaryField = summaryField;
	}
}
