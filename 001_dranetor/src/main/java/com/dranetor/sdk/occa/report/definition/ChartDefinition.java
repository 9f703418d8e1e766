/*
 * Defines what a chart plots: the chart type, the data fields, the grouping type, a label field,
 * and two lists of grid conditions, one for groups and one for series.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GridConditions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ChartDefinition extends ModelObject implements IChartDefinition {
	private ChartType m_ChartType;
	/**
	 * Starts as an empty Fields list, which setDataFields can replace.
	 */
	private Fields m_DataFields = new Fields();
	private ChartGroupType m_GroupType;
	/**
	 * Groups and series both start as empty lists and have only getters, so callers change them by
	 * editing the lists they get back.
	 */
	private GridConditions m_Groups = new GridConditions();
	private IField m_LabelField;
	private GridConditions m_Series = new GridConditions();

	public ChartType getChartType() {
		return m_ChartType;
	}

	public Fields getDataFields() {
		return m_DataFields;
	}

	public ChartGroupType getGroupType() {
		return m_GroupType;
	}

	public GridConditions getGroups() {
		return m_Groups;
	}

	public IField getLabelField() {
		return m_LabelField;
	}

	public GridConditions getSeries() {
		return m_Series;
	}

	public void setChartType(ChartType chartType) {
		m_ChartType = chartType;
	}

	public void setDataFields(Fields dataFields) {
		m_DataFields = dataFields;
	}

	public void setGroupType(ChartGroupType groupType) {
		m_GroupType = groupType;
	}

	public void setLabelField(IField labelField) {
		m_LabelField = labelField;
	}
}
