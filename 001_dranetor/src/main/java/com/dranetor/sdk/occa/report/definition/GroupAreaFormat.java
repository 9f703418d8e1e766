/*
 * Adds two flags to the area format, keep group together and repeat group header. Both start false
 * and are stored apart from each other and from the inherited settings.
 */
package com.dranetor.sdk.occa.report.definition;

/**
 * The format of a group header or footer area.
 */
public class GroupAreaFormat extends AreaFormat implements IGroupAreaFormat {
	private boolean m_EnableKeepGroupTogether;
	private boolean m_EnableRepeatGroupHeader;

	public boolean getEnableKeepGroupTogether() {
		return m_EnableKeepGroupTogether;
	}

	public void setEnableKeepGroupTogether(boolean enableKeepGroupTogether) {
		m_EnableKeepGroupTogether = enableKeepGroupTogether;
	}

	public boolean getEnableRepeatGroupHeader() {
		return m_EnableRepeatGroupHeader;
	}

	public void setEnableRepeatGroupHeader(boolean enableRepeatGroupHeader) {
		m_EnableRepeatGroupHeader = enableRepeatGroupHeader;
	}
}
