/*
 * Format of one cross-tab row or column group: the label, the subtotal label and indexed summary
 * labels, background color, formula alias and two suppress flags.
 */
package com.dranetor.sdk.occa.report.definition;

import java.awt.Color;

public interface ICrossTabGroupFormat {
	IReportObject getGroupLabel();
	ITextObject getGroupSubTotalLabel();
	ITextObject getGroupSummaryLabel(int index);

	void setAliasForFormulas(String aliasForFormulas);

	String getAliasForFormulas();

	Color getBackgroundColor();

	void setBackgroundColor(Color backgroundColor);

	/**
	 * The suppress flags are read with isXEnabled and set with enableX, not with get and set.
	 */
	boolean isSuppressLabelEnabled();

	boolean isSuppressSubtotalEnabled();

	void enableSuppressLabel(boolean suppressLabel);

	void enableSuppressSubtotal(boolean suppressSubtotal);

	void setGroupLabel(IReportObject groupLabel);


	void setGroupSummaryLabel(int index, ITextObject textObject);

	void setGroupSubTotalLabel(ITextObject groupSubTotalLabel);
}
