/*
 * What a cross-tab groups and sums: row and column groups as grid conditions, and its summary
 * fields.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.GridConditions;

public interface ICrossTabDefinition {
	GridConditions getColumnGroups();
	GridConditions getRowGroups();
	CrossTabSummaries getSummaryFields();

	void setSummaryFields(CrossTabSummaries summaryFields);

	void setRowGroups(GridConditions rowGroups);

	void setColumnGroups(GridConditions columnGroups);
}
