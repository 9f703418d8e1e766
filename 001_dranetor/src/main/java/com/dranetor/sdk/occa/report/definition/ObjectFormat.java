/*
 * Mutable object format state behind IObjectFormat: each field has a getter that returns it and a
 * setter that overwrites it without checks.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ObjectFormat extends ModelObject implements IObjectFormat {
	/**
	 * A fresh, empty list per instance; getConditionFormulas returns this same list, so setFormula
	 * calls on it edit this format.
	 */
	private ObjectFormatConditionFormulas m_ConditionFormulas = new ObjectFormatConditionFormulas();
	/**
	 * The CSS class, hyperlink text and tooltip strings start null, and every boolean flag starts
	 * false.
	 */
	private String m_CssClass;
	private boolean m_EnableCanGrow;
	private boolean m_EnableCloseAtPageBreak;
	private boolean m_EnableKeepTogether;
	private boolean m_EnableRepeatOnHorizontalPages;
	private boolean m_EnableSuppress;
	/**
	 * Non-null defaults: a fresh format reads as useDefault alignment, undefined hyperlink type
	 * and rotate0 rather than null.
	 */
	private Alignment m_HorizontalAlignment = Alignment.useDefault;
	private String m_HyperlinkText;
	private HyperlinkType m_HyperlinkType = HyperlinkType.undefined;
	private TextRotationAngle m_TextRotationAngle = TextRotationAngle.rotate0;
	private String m_ToolTipText;

	public ObjectFormatConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public String getCssClass() {
		return m_CssClass;
	}

	public boolean getEnableCanGrow() {
		return m_EnableCanGrow;
	}

	public boolean getEnableCloseAtPageBreak() {
		return m_EnableCloseAtPageBreak;
	}

	public boolean getEnableKeepTogether() {
		return m_EnableKeepTogether;
	}

	public boolean getEnableRepeatOnHorizontalPages() {
		return m_EnableRepeatOnHorizontalPages;
	}

	public boolean getEnableSuppress() {
		return m_EnableSuppress;
	}

	public Alignment getHorizontalAlignment() {
		return m_HorizontalAlignment;
	}

	public String getHyperlinkText() {
		return m_HyperlinkText;
	}

	public HyperlinkType getHyperlinkType() {
		return m_HyperlinkType;
	}

	public TextRotationAngle getTextRotationAngle() {
		return m_TextRotationAngle;
	}

	public String getToolTipText() {
		return m_ToolTipText;
	}

	/**
	 * Replaces the list outright; passing null makes getConditionFormulas return null.
	 */
	public void setConditionFormulas(ObjectFormatConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}

	public void setEnableCanGrow(boolean enableCanGrow) {
		m_EnableCanGrow = enableCanGrow;
	}

	/**
	 * Accepts null, which replaces the useDefault value.
	 */
	public void setHorizontalAlignment(Alignment horizontalAlignment) {
		m_HorizontalAlignment = horizontalAlignment;
	}

	public void setToolTipText(String toolTipText) {
		m_ToolTipText = toolTipText;
	}

	public void setCssClass(String cssClass) {
		m_CssClass = cssClass;
	}

	public void setEnableKeepTogether(boolean enableKeepTogether) {
		m_EnableKeepTogether = enableKeepTogether;
	}

	public void setEnableCloseAtPageBreak(boolean enableCloseAtPageBreak) {
		m_EnableCloseAtPageBreak = enableCloseAtPageBreak;
	}

	public void setEnableSuppress(boolean enableSuppress) {
		m_EnableSuppress = enableSuppress;
	}

	public void setHyperlinkText(String hyperlinkText) {
		m_HyperlinkText = hyperlinkText;
	}

	/**
	 * The type and the text are set separately; setting a type neither clears nor checks the
	 * hyperlink text.
	 */
	public void setHyperlinkType(HyperlinkType hyperlinkType) {
		m_HyperlinkType = hyperlinkType;
	}

	public void setTextRotationAngle(TextRotationAngle textRotationAngle) {
		m_TextRotationAngle = textRotationAngle;
	}

	public void setEnableRepeatOnHorizontalPages(boolean enableRepeatOnHorizontalPages) {
		m_EnableRepeatOnHorizontalPages = enableRepeatOnHorizontalPages;
	}
}
