/*
 * Chart text: six strings (title, subtitle, footnote, and data, group and series titles), each
 * with its own font, plus fonts for data labels, group labels and the legend, which have no text
 * here.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IChartTextOptions {
	/**
	 * Fonts are IFontColor values, the same type that field objects use for their font color.
	 */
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

	void setDataLabelFont(IFontColor dataLabelFont);

	void setDataTitle(String dataTitle);

	void setDataTitleFont(IFontColor dataTitleFont);

	void setFootnote(String footnote);

	void setFootnoteFont(IFontColor footnoteFont);

	void setGroupLabelFont(IFontColor groupLabelFont);

	void setGroupTitle(String groupTitle);

	void setGroupTitleFont(IFontColor groupTitleFont);

	void setLegendFont(IFontColor legendFont);

	void setSeriesTitle(String seriesTitle);

	void setSeriesTitleFont(IFontColor seriesTitleFont);

	void setSubtitle(String subtitle);

	void setSubtitleFont(IFontColor subtitleFont);

	void setTitle(String title);

	void setTitleFont(IFontColor titleFont);
}
