package com.dranetor.sdk.occa.report.definition;

import java.awt.Color;

public interface ICrossTabGroupFormat {
	IReportObject getGroupLabel();
	ITextObject getGroupSubTotalLabel();
	ITextObject getGroupSummaryLabel(int index);

	void setAliasForFormulas(String aliasForFormulas);

	String getAliasForFormulas();

	Color getBackgroundColor();

	boolean isSuppressLabelEnabled();

	boolean isSuppressSubtotalEnabled();

	void setGroupLabel(IReportObject groupLabel);


	void setGroupSummaryLabel(int index, ITextObject textObject);

	void setGroupSubTotalLabel(ITextObject groupSubTotalLabel);
}
