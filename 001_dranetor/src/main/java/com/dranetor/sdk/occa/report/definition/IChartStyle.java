/*
 * Chart appearance: grid line type per data, group and series axis, data axis range and auto-range
 * flag, number formats, legend, orientation, depth effect, markers, type and subtype, and text
 * options.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IChartStyle {
	IChartTextOptions getTextOptions();

	/**
	 * Each axis takes its own GridType, so the grids can differ from axis to axis.
	 */
	GridType getDataAxisGridLine();

	GridType getGroupAxisGridLine();

	GridType getSeriesAxisGridLine();

	double getDataAxisMaxValue();

	double getDataAxisMinValue();

	boolean getEnableDataAxisAutoRange();

	/**
	 * Two number formats are kept, one for data values and one for the data axis.
	 */
	NumberFormat getDataValueNumberFormat();

	NumberFormat getDataAxisNumberFormat();

	boolean getEnableShowLegend();

	boolean getIsVertical();

	boolean getEnableDepthEffect();

	boolean getEnableShowMarkers();

	ChartStyleSubtype getSubtype();

	ChartStyleType getType();

	void setDataAxisGridLine(GridType dataAxisGridLine);

	void setDataAxisMaxValue(double dataAxisMaxValue);

	void setDataAxisMinValue(double dataAxisMinValue);

	void setDataAxisNumberFormat(NumberFormat dataAxisNumberFormat);

	void setDataValueNumberFormat(NumberFormat dataValueNumberFormat);

	void setEnableDataAxisAutoRange(boolean enableDataAxisAutoRange);

	void setEnableDepthEffect(boolean enableDepthEffect);

	void setEnableShowLegend(boolean enableShowLegend);

	void setEnableShowMarkers(boolean enableShowMarkers);

	void setGroupAxisGridLine(GridType groupAxisGridLine);

	void setIsVertical(boolean isVertical);

	void setSeriesAxisGridLine(GridType seriesAxisGridLine);

	void setSubtype(ChartStyleSubtype subtype);

	void setTextOptions(IChartTextOptions textOptions);

	void setType(ChartStyleType type);
}
