package com.dranetor.sdk.occa.report.definition;

public interface IObjectFormat {
	boolean getEnableCanGrow();
	Alignment getHorizontalAlignment();
	String getHyperlinkText();
	HyperlinkType getHyperlinkType();
	void setEnableCanGrow(boolean flag);
	void setHorizontalAlignment(Alignment alignment);
}
