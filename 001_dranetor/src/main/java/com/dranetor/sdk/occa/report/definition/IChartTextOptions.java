package com.dranetor.sdk.occa.report.definition;

public interface IChartTextOptions {
	IFontColor getDataLabelFont();
	IFontColor getDataTitleFont();
	IFontColor getFootnoteFont();
	IFontColor getGroupLabelFont();
	IFontColor getGroupTitleFont();
	IFontColor getLegendFont();
	IFontColor getSeriesTitleFont();
	IFontColor getSubtitleFont();
	IFontColor getTitleFont();

	String getTitle();

	String getSubtitle();

	String getFootnote();

	String getDataTitle();

	String getGroupTitle();

	String getSeriesTitle();
}
