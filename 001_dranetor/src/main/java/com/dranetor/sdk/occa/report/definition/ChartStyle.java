/*
 * Holds how a chart looks: style type and subtype, orientation, legend, markers and depth effect,
 * the data axis range and whether that range is automatic, number formats for the axis and the
 * values, grid lines on three axes, text options and a template held as bytes. Each setting is a
 * plain field with a getter and setter. Nothing links related settings, so the axis minimum and
 * maximum are stored even when auto range is on.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ChartStyle extends ModelObject implements IChartStyle {
	/**
	 * All three axis grid lines default to GridType.none.
	 */
	private GridType m_DataAxisGridLine = GridType.none;
	/**
	 * Both axis bounds start at 0.0 and are stored as given, and the code does not check that the
	 * minimum is below the maximum.
	 */
	private double m_DataAxisMaxValue;
	private double m_DataAxisMinValue;
	/**
	 * Both number formats start as NumberFormat.customNumberFormat.
	 */
	private NumberFormat m_DataAxisNumberFormat = NumberFormat.customNumberFormat;
	private NumberFormat m_DataValueNumberFormat = NumberFormat.customNumberFormat;
	/**
	 * The boolean switches default to false, so a new style has no legend, markers, depth effect
	 * or auto range, and is not vertical.
	 */
	private boolean m_EnableDataAxisAutoRange;
	private boolean m_EnableDepthEffect;
	private boolean m_EnableShowLegend;
	private boolean m_EnableShowMarkers;
	private GridType m_GroupAxisGridLine = GridType.none;
	private boolean m_IsVertical;
	private GridType m_SeriesAxisGridLine = GridType.none;
	/**
	 * The type and the subtype both default to bar.
	 */
	private ChartStyleSubtype m_Subtype = ChartStyleSubtype.bar;
	/**
	 * Has no default and stays null until setTemplate is called.
	 */
	private IByteArray m_Template;
	/**
	 * Starts as a new ChartTextOptions instance.
	 */
	private IChartTextOptions m_TextOptions = new ChartTextOptions();
	private ChartStyleType m_Type = ChartStyleType.bar;

	public GridType getDataAxisGridLine() {
		return m_DataAxisGridLine;
	}

	public double getDataAxisMaxValue() {
		return m_DataAxisMaxValue;
	}

	public double getDataAxisMinValue() {
		return m_DataAxisMinValue;
	}

	public NumberFormat getDataAxisNumberFormat() {
		return m_DataAxisNumberFormat;
	}

	public NumberFormat getDataValueNumberFormat() {
		return m_DataValueNumberFormat;
	}

	public boolean getEnableDataAxisAutoRange() {
		return m_EnableDataAxisAutoRange;
	}

	public boolean getEnableDepthEffect() {
		return m_EnableDepthEffect;
	}

	public boolean getEnableShowLegend() {
		return m_EnableShowLegend;
	}

	public boolean getEnableShowMarkers() {
		return m_EnableShowMarkers;
	}

	public GridType getGroupAxisGridLine() {
		return m_GroupAxisGridLine;
	}

	public boolean getIsVertical() {
		return m_IsVertical;
	}

	public GridType getSeriesAxisGridLine() {
		return m_SeriesAxisGridLine;
	}

	public ChartStyleSubtype getSubtype() {
		return m_Subtype;
	}

	public IByteArray getTemplate() {
		return m_Template;
	}

	public IChartTextOptions getTextOptions() {
		return m_TextOptions;
	}

	public ChartStyleType getType() {
		return m_Type;
	}

	/**
	 * Stores the reference it is given; the assignment makes no copy of the byte array.
	 */
	public void setTemplate(IByteArray template) {
		m_Template = template;
	}

	public void setDataAxisGridLine(GridType dataAxisGridLine) {
		m_DataAxisGridLine = dataAxisGridLine;
	}

	public void setDataAxisMaxValue(double dataAxisMaxValue) {
		m_DataAxisMaxValue = dataAxisMaxValue;
	}

	public void setDataAxisMinValue(double dataAxisMinValue) {
		m_DataAxisMinValue = dataAxisMinValue;
	}

	public void setDataAxisNumberFormat(NumberFormat dataAxisNumberFormat) {
		m_DataAxisNumberFormat = dataAxisNumberFormat;
	}

	public void setDataValueNumberFormat(NumberFormat dataValueNumberFormat) {
		m_DataValueNumberFormat = dataValueNumberFormat;
	}

	public void setEnableDataAxisAutoRange(boolean enableDataAxisAutoRange) {
		m_EnableDataAxisAutoRange = enableDataAxisAutoRange;
	}

	public void setEnableDepthEffect(boolean enableDepthEffect) {
		m_EnableDepthEffect = enableDepthEffect;
	}

	public void setEnableShowLegend(boolean enableShowLegend) {
		m_EnableShowLegend = enableShowLegend;
	}

	public void setEnableShowMarkers(boolean enableShowMarkers) {
		m_EnableShowMarkers = enableShowMarkers;
	}

	public void setGroupAxisGridLine(GridType groupAxisGridLine) {
		m_GroupAxisGridLine = groupAxisGridLine;
	}

	public void setIsVertical(boolean isVertical) {
		m_IsVertical = isVertical;
	}

	public void setSeriesAxisGridLine(GridType seriesAxisGridLine) {
		m_SeriesAxisGridLine = seriesAxisGridLine;
	}

	public void setSubtype(ChartStyleSubtype subtype) {
		m_Subtype = subtype;
	}

	public void setTextOptions(IChartTextOptions textOptions) {
		m_TextOptions = textOptions;
	}

	public void setType(ChartStyleType type) {
		m_Type = type;
	}
}
