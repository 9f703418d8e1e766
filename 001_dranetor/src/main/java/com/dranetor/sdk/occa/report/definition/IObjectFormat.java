package com.dranetor.sdk.occa.report.definition;

/**
 * Layout options for a report object: growth, horizontal alignment, suppression, keep-together,
 * closing at page break, repeating on horizontal pages, rotation, hyperlink, tooltip and CSS
 * class, plus ObjectFormatConditionFormulas for conditional values.
 */
public interface IObjectFormat {
	boolean getEnableCanGrow();
	Alignment getHorizontalAlignment();
	/**
	 * Hyperlink text is kept apart from its HyperlinkType; ObjectFormat starts the type at
	 * undefined and the text at null.
	 */
	String getHyperlinkText();
	HyperlinkType getHyperlinkType();
	void setEnableCanGrow(boolean enableCanGrow);
	void setHorizontalAlignment(Alignment horizontalAlignment);

	ObjectFormatConditionFormulas getConditionFormulas();

	boolean getEnableCloseAtPageBreak();

	boolean getEnableKeepTogether();

	boolean getEnableSuppress();

	String getToolTipText();

	String getCssClass();

	TextRotationAngle getTextRotationAngle();

	boolean getEnableRepeatOnHorizontalPages();

	void setConditionFormulas(ObjectFormatConditionFormulas conditionFormulas);

	void setToolTipText(String toolTipText);

	void setCssClass(String cssClass);

	void setEnableKeepTogether(boolean enableKeepTogether);

	void setEnableCloseAtPageBreak(boolean enableCloseAtPageBreak);

	void setEnableSuppress(boolean enableSuppress);

	void setHyperlinkText(String hyperlinkText);

	void setHyperlinkType(HyperlinkType hyperlinkType);

	void setTextRotationAngle(TextRotationAngle textRotationAngle);

	void setEnableRepeatOnHorizontalPages(boolean enableRepeatOnHorizontalPages);
}
