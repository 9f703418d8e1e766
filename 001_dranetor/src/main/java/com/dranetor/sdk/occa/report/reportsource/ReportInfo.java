/*
 * A ModelObject bean for a report's page height and width and its report state. The ints start at
 * 0 and the state at null until they are set. getReportStateInfo returns the concrete
 * ReportStateInfo, not the interface.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ReportInfo extends ModelObject {
	private int m_PageHeight;
	private int m_PageWidth;
	private ReportStateInfo m_ReportStateInfo;

	public int getPageHeight() {
		return m_PageHeight;
	}

	public int getPageWidth() {
		return m_PageWidth;
	}

	public ReportStateInfo getReportStateInfo() {
		return m_ReportStateInfo;
	}

	public void setPageHeight(int pageHeight) {
		m_PageHeight = pageHeight;
	}

	public void setPageWidth(int pageWidth) {
		m_PageWidth = pageWidth;
	}

	public void setReportStateInfo(ReportStateInfo reportStateInfo) {
		m_ReportStateInfo = reportStateInfo;
	}
}
