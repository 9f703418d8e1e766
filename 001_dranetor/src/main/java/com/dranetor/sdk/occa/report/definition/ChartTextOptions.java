/*
 * Holds the texts and fonts of a chart's title, subtitle, footnote and group, series and data
 * titles, plus fonts for group labels, data labels and the legend. Each text pairs with a font,
 * and every getter and setter only reads or replaces its one field.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ChartTextOptions extends ModelObject implements IChartTextOptions {
	/**
	 * Every font field starts as a new FontColor of its own, so its getter gives a non-null value
	 * until a setter stores null, and no two fields start out sharing a font object.
	 */
	private IFontColor m_DataLabelFont = new FontColor();
	/**
	 * Text fields have no initializer and read as null until set.
	 */
	private String m_DataTitle;
	private IFontColor m_DataTitleFont = new FontColor();
	private String m_Footnote;
	private IFontColor m_FootnoteFont = new FontColor();
	private IFontColor m_GroupLabelFont = new FontColor();
	private String m_GroupTitle;
	private IFontColor m_GroupTitleFont = new FontColor();
	private IFontColor m_LegendFont = new FontColor();
	private String m_SeriesTitle;
	private IFontColor m_SeriesTitleFont = new FontColor();
	private String m_Subtitle;
	private IFontColor m_SubtitleFont = new FontColor();
	private String m_Title;
	private IFontColor m_TitleFont = new FontColor();

	/**
	 * Returns the held font object itself, not a copy, so any change made through it is seen by
	 * this options object.
	 */
	public IFontColor getDataLabelFont() {
		return m_DataLabelFont;
	}

	public String getDataTitle() {
		return m_DataTitle;
	}

	public IFontColor getDataTitleFont() {
		return m_DataTitleFont;
	}

	public String getFootnote() {
		return m_Footnote;
	}

	public IFontColor getFootnoteFont() {
		return m_FootnoteFont;
	}

	public IFontColor getGroupLabelFont() {
		return m_GroupLabelFont;
	}

	public String getGroupTitle() {
		return m_GroupTitle;
	}

	public IFontColor getGroupTitleFont() {
		return m_GroupTitleFont;
	}

	public IFontColor getLegendFont() {
		return m_LegendFont;
	}

	public String getSeriesTitle() {
		return m_SeriesTitle;
	}

	public IFontColor getSeriesTitleFont() {
		return m_SeriesTitleFont;
	}

	public String getSubtitle() {
		return m_Subtitle;
	}

	public IFontColor getSubtitleFont() {
		return m_SubtitleFont;
	}

	public String getTitle() {
		return m_Title;
	}

	public IFontColor getTitleFont() {
		return m_TitleFont;
	}

	/**
	 * Replaces the reference outright: the font held before is dropped from this object, and a
	 * null argument is stored as is.
	 */
	public void setDataLabelFont(IFontColor dataLabelFont) {
		m_DataLabelFont = dataLabelFont;
	}

	public void setDataTitle(String dataTitle) {
		m_DataTitle = dataTitle;
	}

	public void setDataTitleFont(IFontColor dataTitleFont) {
		m_DataTitleFont = dataTitleFont;
	}

	public void setFootnote(String footnote) {
		m_Footnote = footnote;
	}

	public void setFootnoteFont(IFontColor footnoteFont) {
		m_FootnoteFont = footnoteFont;
	}

	public void setGroupLabelFont(IFontColor groupLabelFont) {
		m_GroupLabelFont = groupLabelFont;
	}

	public void setGroupTitle(String groupTitle) {
		m_GroupTitle = groupTitle;
	}

	public void setGroupTitleFont(IFontColor groupTitleFont) {
		m_GroupTitleFont = groupTitleFont;
	}

	public void setLegendFont(IFontColor legendFont) {
		m_LegendFont = legendFont;
	}

	public void setSeriesTitle(String seriesTitle) {
		m_SeriesTitle = seriesTitle;
	}

	public void setSeriesTitleFont(IFontColor seriesTitleFont) {
		m_SeriesTitleFont = seriesTitleFont;
	}

	public void setSubtitle(String subtitle) {
		m_Subtitle = subtitle;
	}

	public void setSubtitleFont(IFontColor subtitleFont) {
		m_SubtitleFont = subtitleFont;
	}

	public void setTitle(String title) {
		m_Title = title;
	}

	public void setTitleFont(IFontColor titleFont) {
		m_TitleFont = titleFont;
	}
}
