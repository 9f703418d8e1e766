package com.dranetor.sdk.occa.report.definition;

public interface ICrossTabGroupFormat {
	ITextObject getGroupLabel();
	ITextObject getGroupSubTotalLabel();
	ITextObject getGroupSummaryLabel(int index);
}
