/*
 * What a chart plots: the chart type, data fields, group type, label field, and the group and
 * series conditions.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GridConditions;
import com.dranetor.sdk.occa.report.data.IField;

public interface IChartDefinition {
	ChartType getChartType();
	Fields getDataFields();
	ChartGroupType getGroupType();
	/**
	 * Groups and series have getters but no setters here.
	 */
	GridConditions getGroups();
	IField getLabelField();
	GridConditions getSeries();
	void setChartType(ChartType chartType);
	void setLabelField(IField labelField);

	void setGroupType(ChartGroupType groupType);

	void setDataFields(Fields dataFields);
}
