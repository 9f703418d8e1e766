/*
 * Font settings that default to Verdana at size 10 with every style flag off. Bold and weight are
 * separate fields, so setting one leaves the other unchanged.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class Font extends ModelObject implements IFont {
	private boolean m_Bold;
	/**
	 * A short that starts at 0 and is stored without checks.
	 */
	private short m_Charset;
	private boolean m_Italic;
	private String m_Name = "Verdana";
	/**
	 * A float, so a fractional size such as 10.5 is kept as given.
	 */
	private float m_Size = 10;
	private boolean m_Strikethrough;
	private boolean m_Underline;
	private int m_Weight;

	public boolean getBold() {
		return m_Bold;
	}

	public short getCharset() {
		return m_Charset;
	}

	public boolean getItalic() {
		return m_Italic;
	}

	public String getName() {
		return m_Name;
	}

	public float getSize() {
		return m_Size;
	}

	public boolean getStrikethrough() {
		return m_Strikethrough;
	}

	public boolean getUnderline() {
		return m_Underline;
	}

	public int getWeight() {
		return m_Weight;
	}

	public void setCharset(short charset) {
		m_Charset = charset;
	}

	public void setUnderline(boolean underline) {
		m_Underline = underline;
	}

	public void setItalic(boolean italic) {
		m_Italic = italic;
	}

	public void setStrikethrough(boolean strikethrough) {
		m_Strikethrough = strikethrough;
	}

	public void setBold(boolean bold) {
		m_Bold = bold;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public void setSize(float size) {
		m_Size = size;
	}

	public void setWeight(int weight) {
		m_Weight = weight;
	}
}
