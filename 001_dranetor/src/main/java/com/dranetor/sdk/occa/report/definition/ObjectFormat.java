package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ObjectFormat extends ModelObject implements IObjectFormat {
	private ObjectFormatConditionFormulas m_ConditionFormulas = new ObjectFormatConditionFormulas();
	private String m_CssClass;
	private boolean m_EnableCanGrow;
	private boolean m_EnableCloseAtPageBreak;
	private boolean m_EnableKeepTogether;
	private boolean m_EnableRepeatOnHorizontalPages;
	private boolean m_EnableSuppress;
	private Alignment m_HorizontalAlignment;
	private String m_HyperlinkText;
	private HyperlinkType m_HyperlinkType;
	private TextRotationAngle m_TextRotationAngle;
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

	public void setConditionFormulas(ObjectFormatConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}

	public void setEnableCanGrow(boolean enableCanGrow) {
		m_EnableCanGrow = enableCanGrow;
	}

	public void setHorizontalAlignment(Alignment horizontalAlignment) {
		m_HorizontalAlignment = horizontalAlignment;
	}
}
