/*
 * Describes a chart drawn from a crosstab: the crosstab's name, data fields, group and series
 * conditions, label field, orientation, group type and a summary field index. Every field is plain
 * state read and replaced through getters and setters.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GridConditions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.lib.ModelObject;

public class CrossTabChartDefinition extends ModelObject implements IChartDefinition {
	private CrossTabChartOrientation m_ChartOrientation;
	/**
	 * Starts as crossTab, but setChartType may store any other ChartType.
	 */
	private ChartType m_ChartType = ChartType.crossTab;
	private String m_CrossTabName;
	private Fields m_DataFields = new Fields();
	private ChartGroupType m_GroupType;
	private GridConditions m_Groups = new GridConditions();
	private IField m_LabelField;
	/**
	 * Groups and series have getters only, so they change only through the held lists.
	 */
	private GridConditions m_Series = new GridConditions();
	/**
	 * Defaults to 0; nothing ties it to the size of any list.
	 */
	private int m_SummaryFieldIndex;

	public CrossTabChartOrientation getChartOrientation() {
		return m_ChartOrientation;
	}

	public ChartType getChartType() {
		return m_ChartType;
	}

	public String getCrossTabName() {
		return m_CrossTabName;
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

	public int getSummaryFieldIndex() {
		return m_SummaryFieldIndex;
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

	public void setChartOrientation(CrossTabChartOrientation chartOrientation) {
		m_ChartOrientation = chartOrientation;
	}

	public void setSummaryFieldIndex(int summaryFieldIndex) {
		m_SummaryFieldIndex = summaryFieldIndex;
	}

	/** Names the crosstab the chart shows. */
	public void setCrossTabObjectName(String name) {
		// Writes the same field getCrossTabName reads; no setter is named setCrossTabName.
		m_CrossTabName = name;
	}
}
