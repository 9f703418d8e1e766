package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * Where a searched record is shown: its page and section, the path of the group it is in, and
 * whether the record matched fully. Page and section are -1 when the record was not found.
 */
public class DestinationPageInfo extends ModelObject {
	private int m_PageNumber = -1;
	private int m_SectionNumber = -1;
	private IGroupPath m_GroupPath;
	private boolean m_FullMatch;

	public DestinationPageInfo() {
	}

	public DestinationPageInfo(int pageNumber, int sectionNumber, IGroupPath groupPath, boolean fullMatch) {
		m_PageNumber = pageNumber;
		m_SectionNumber = sectionNumber;
		m_GroupPath = groupPath;
		m_FullMatch = fullMatch;
	}

	public int getPageNumber() {
		return m_PageNumber;
	}

	public int getSectionNumber() {
		return m_SectionNumber;
	}

	public IGroupPath getGroupPath() {
		return m_GroupPath;
	}

	public boolean getFullMatch() {
		return m_FullMatch;
	}
}
