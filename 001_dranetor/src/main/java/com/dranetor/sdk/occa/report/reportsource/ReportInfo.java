package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ReportInfo extends ModelObject {
	private int m_PageHeight;
	private int m_PageWidth;
	private ReportStateInfo m_ReportStateInfo;

	public void setPageHeight(int index) {
		m_PageHeight = index;
	}

	public void setPageWidth(int index) {
		m_PageWidth = index;
	}

	public void setReportStateInfo(ReportStateInfo reportStateInfo) {
		m_ReportStateInfo = reportStateInfo;
	}
}
