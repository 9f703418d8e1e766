package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ChartTextOptions extends ModelObject implements IChartTextOptions {
	private IFontColor m_DataLabelFont = new FontColor();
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
}
