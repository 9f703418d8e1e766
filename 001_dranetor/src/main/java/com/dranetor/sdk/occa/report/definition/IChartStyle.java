package com.dranetor.sdk.occa.report.definition;

public interface IChartStyle {
	IChartTextOptions getTextOptions();

	GridType getDataAxisGridLine();

	GridType getGroupAxisGridLine();

	GridType getSeriesAxisGridLine();

	double getDataAxisMaxValue();

	double getDataAxisMinValue();

	boolean getEnableDataAxisAutoRange();

	NumberFormat getDataValueNumberFormat();

	NumberFormat getDataAxisNumberFormat();

	boolean getEnableShowLegend();

	boolean getIsVertical();

	boolean getEnableDepthEffect();

	boolean getEnableShowMarkers();

	ChartStyleSubtype getSubtype();
}
