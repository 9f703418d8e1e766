/*
 * Keeps the multi-column settings of a detail area as plain fields. They start as zero, false or
 * null, and each setter stores its value as given, with no check that width or gaps are positive.
 */
package com.dranetor.sdk.occa.report.definition;

/**
 * The format of the detail area: whether and how its records print in several columns.
 */
public class DetailAreaFormat extends AreaFormat implements IDetailAreaFormat {
	/**
	 * Null until set; no default direction is chosen here.
	 */
	private DetailPrintDirection m_DetailPrintDirection;
	private int m_DetailWidth;
	/**
	 * Independent of m_EnableMultipleColumnFormatting; the two can be set in any order.
	 */
	private boolean m_EnableFormatGroupWithMultipleColumn;
	/**
	 * Stored apart from the other settings. Turning it off does not clear the width, gaps or
	 * direction, so they keep their values until it is turned on again.
	 */
	private boolean m_EnableMultipleColumnFormatting;
	private int m_HorizontalGap;
	private int m_VerticalGap;

	public DetailPrintDirection getDetailPrintDirection() {
		return m_DetailPrintDirection;
	}

	public int getDetailWidth() {
		return m_DetailWidth;
	}

	public boolean getEnableFormatGroupWithMultipleColumn() {
		return m_EnableFormatGroupWithMultipleColumn;
	}

	public boolean getEnableMultipleColumnFormatting() {
		return m_EnableMultipleColumnFormatting;
	}

	public int getHorizontalGap() {
		return m_HorizontalGap;
	}

	public int getVerticalGap() {
		return m_VerticalGap;
	}

	public void setEnableMultipleColumnFormatting(boolean enableMultipleColumnFormatting) {
		m_EnableMultipleColumnFormatting = enableMultipleColumnFormatting;
	}

	public void setEnableFormatGroupWithMultipleColumn(boolean enableFormatGroupWithMultipleColumn) {
		m_EnableFormatGroupWithMultipleColumn = enableFormatGroupWithMultipleColumn;
	}

	public void setDetailWidth(int detailWidth) {
		m_DetailWidth = detailWidth;
	}

	public void setHorizontalGap(int horizontalGap) {
		m_HorizontalGap = horizontalGap;
	}

	public void setVerticalGap(int verticalGap) {
		m_VerticalGap = verticalGap;
	}

	public void setDetailPrintDirection(DetailPrintDirection detailPrintDirection) {
		m_DetailPrintDirection = detailPrintDirection;
	}
}
