/*
 * A report object holding a chart definition and style, plus a chart group index and a report area
 * kind.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IChartObject extends IReportObject {
	IChartDefinition getChartDefinition();
	int getChartGroupIndex();
	AreaSectionKind getChartReportArea();
	IChartStyle getChartStyle();

	void setChartGroupIndex(int chartGroupIndex);

	void setChartReportArea(AreaSectionKind chartReportArea);

	void setChartDefinition(IChartDefinition chartDefinition);

	void setChartStyle(IChartStyle chartStyle);
}
