/*
 * A report object of kind chart that holds a chart definition and a chart style, plus an area kind
 * and a group index.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class ChartObject extends ReportObject implements IChartObject {
	/**
	 * The definition and the style start as new instances, so their getters return objects before
	 * any setter is called.
	 */
	private IChartDefinition m_ChartDefinition = new ChartDefinition();
	private int m_ChartGroupIndex;
	private AreaSectionKind m_ChartReportArea;
	private IChartStyle m_ChartStyle = new ChartStyle();

	public ChartObject() {
		// Passes chart as the kind to the ReportObject constructor.
		super(ReportObjectKind.chart);
	}

	public IChartDefinition getChartDefinition() {
		return m_ChartDefinition;
	}

	public int getChartGroupIndex() {
		return m_ChartGroupIndex;
	}

	public AreaSectionKind getChartReportArea() {
		return m_ChartReportArea;
	}

	public IChartStyle getChartStyle() {
		return m_ChartStyle;
	}

	public void setChartGroupIndex(int chartGroupIndex) {
		m_ChartGroupIndex = chartGroupIndex;
	}

	public void setChartReportArea(AreaSectionKind chartReportArea) {
		m_ChartReportArea = chartReportArea;
	}

	public void setChartDefinition(IChartDefinition chartDefinition) {
		m_ChartDefinition = chartDefinition;
	}

	public void setChartStyle(IChartStyle chartStyle) {
		m_ChartStyle = chartStyle;
	}
}
