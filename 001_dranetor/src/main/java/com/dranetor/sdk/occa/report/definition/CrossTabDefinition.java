/*
 * Defines a crosstab's layout: row and column group conditions and the summarized fields, each
 * held as a list that starts new and can be swapped whole.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.GridConditions;
import com.dranetor.sdk.occa.report.lib.ModelObject;

public class CrossTabDefinition extends ModelObject implements ICrossTabDefinition {
	private GridConditions m_ColumnGroups = new GridConditions();
	private GridConditions m_RowGroups = new GridConditions();
	private CrossTabSummaries m_SummaryFields = new CrossTabSummaries();

	public GridConditions getColumnGroups() {
		return m_ColumnGroups;
	}

	public GridConditions getRowGroups() {
		return m_RowGroups;
	}

	public CrossTabSummaries getSummaryFields() {
		return m_SummaryFields;
	}

	public void setSummaryFields(CrossTabSummaries summaryFields) {
		m_SummaryFields = summaryFields;
	}

	/**
	 * Setters store the given list itself, replacing the old one, so edits to a list fetched
	 * earlier no longer reach this definition.
	 */
	public void setColumnGroups(GridConditions columnGroups) {
		m_ColumnGroups = columnGroups;
	}

	public void setRowGroups(GridConditions rowGroups) {
		m_RowGroups = rowGroups;
	}
}
