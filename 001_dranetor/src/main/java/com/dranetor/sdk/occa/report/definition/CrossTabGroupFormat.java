/*
 * Formats one row or column group of a crosstab: a formula alias, background color, group label,
 * subtotal label, per-summary labels and two suppress flags. The per-summary labels sit in a list
 * indexed by summary number that grows with nulls when a label is set past its end and is resized
 * by adjustGroupSummaryLabelSize.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.awt.Color;

public class CrossTabGroupFormat extends ModelObject implements ICrossTabGroupFormat {
	private String m_AliasForFormulas;
	private Color m_BackgroundColor;
	private IReportObject m_GroupLabel;
	private ITextObject m_GroupSubTotalLabel;
	/**
	 * Slots may hold null, and a slot never set reads as null.
	 */
	private ReportObjects m_GroupSummaryLabels = new ReportObjects();
	private boolean m_SuppressLabelEnabled;
	private boolean m_SuppressSubtotalEnabled;

	public CrossTabGroupFormat() {
	}

	/** A format with room for the labels of summaryCount summaries. */
	public CrossTabGroupFormat(int summaryCount) {
		// For example, a count of 3 leaves three null slots ready for setGroupSummaryLabel.
		adjustGroupSummaryLabelSize(summaryCount);
	}

	public String getAliasForFormulas() {
		return m_AliasForFormulas;
	}

	public Color getBackgroundColor() {
		return m_BackgroundColor;
	}

	public IReportObject getGroupLabel() {
		return m_GroupLabel;
	}

	public ITextObject getGroupSubTotalLabel() {
		return m_GroupSubTotalLabel;
	}

	/** The label of the group's summary of the given index, or null. */
	public ITextObject getGroupSummaryLabel(int index) {
		// Checks the upper end: an index at or past the size gives null instead of reaching get.
		return index < m_GroupSummaryLabels.size() ? (ITextObject) m_GroupSummaryLabels.get(index) : null;
	}

	public boolean isSuppressLabelEnabled() {
		return m_SuppressLabelEnabled;
	}

	public boolean isSuppressSubtotalEnabled() {
		return m_SuppressSubtotalEnabled;
	}

	public void setAliasForFormulas(String aliasForFormulas) {
		m_AliasForFormulas = aliasForFormulas;
	}

	public void setBackgroundColor(Color backgroundColor) {
		m_BackgroundColor = backgroundColor;
	}

	public void enableSuppressLabel(boolean suppressLabel) {
		m_SuppressLabelEnabled = suppressLabel;
	}

	public void enableSuppressSubtotal(boolean suppressSubtotal) {
		m_SuppressSubtotalEnabled = suppressSubtotal;
	}

	public void setGroupLabel(IReportObject groupLabel) {
		m_GroupLabel = groupLabel;
	}

	public void setGroupSubTotalLabel(ITextObject groupSubTotalLabel) {
		m_GroupSubTotalLabel = groupSubTotalLabel;
	}

	public void setGroupSummaryLabel(int index, ITextObject label) {
		// Pads with nulls first, so with an empty list and index 2 the list grows to three and
		// slot 2 takes the label.
		while (m_GroupSummaryLabels.size() <= index) {
			m_GroupSummaryLabels.add(null);
		}
		m_GroupSummaryLabels.set(index, label);
	}

	/** Makes room for the labels of count summaries: missing ones are null, extra ones are dropped. */
	public void adjustGroupSummaryLabelSize(int count) {
		while (m_GroupSummaryLabels.size() < count) {
			m_GroupSummaryLabels.add(null);
		}
		// Trims from the end, so shrinking from 5 to 3 drops the labels at 3 and 4 and keeps 0 to
		// 2; a count of 0 empties the list.
		while (m_GroupSummaryLabels.size() > count) {
			m_GroupSummaryLabels.remove(m_GroupSummaryLabels.size() - 1);
		}
	}
}
