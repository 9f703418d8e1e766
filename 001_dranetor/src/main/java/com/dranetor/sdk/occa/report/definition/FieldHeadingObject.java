package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class FieldHeadingObject extends ReportObject implements IFieldHeadingObject {
	private String m_FieldObjectName;
	private IFontColor m_FontColor;
	private int m_MaxNumberOfLines;
	private Paragraphs m_Paragraphs = new Paragraphs();
	private String m_Text;
	private int m_Width;

	public FieldHeadingObject() {
		super(ReportObjectKind.fieldHeading);
	}


	public String getFieldObjectName() {
		return m_FieldObjectName;
	}

	public IFontColor getFontColor() {
		return m_FontColor;
	}

	public int getMaxNumberOfLines() {
		return m_MaxNumberOfLines;
	}

	public Paragraphs getParagraphs() {
		return m_Paragraphs;
	}

	public String getText() {
		return m_Text;
	}

	public void setFieldObjectName(String name) {
		m_FieldObjectName = name;
	}

	public void setWidth(int index) {
		m_Width = index;
	}
}
