package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ParagraphTextElement extends ModelObject implements IParagraphTextElement {
	private IFontColor m_FontColor;
	private String m_Text;

	public IFontColor getFontColor() {
		return m_FontColor;
	}

	public void setText(String name) {
		m_Text = name;
	}
}
