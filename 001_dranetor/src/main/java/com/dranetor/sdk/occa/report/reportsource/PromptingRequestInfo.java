package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class PromptingRequestInfo extends ModelObject implements IPromptingRequestInfo {
	private boolean m_All;
	private boolean m_IncludeOndemandSubreport;
	private String m_ReportName;
	private IReportStateInfo m_ReportStateInfo;

	public boolean getAll() {
		return m_All;
	}

	public boolean getIncludeOndemandSubreport() {
		return m_IncludeOndemandSubreport;
	}

	public String getReportName() {
		return m_ReportName;
	}

	public IReportStateInfo getReportStateInfo() {
		return m_ReportStateInfo;
	}

	public void setAll(boolean flag) {
		m_All = flag;
	}

	public void setIncludeOndemandSubreport(boolean flag) {
		m_IncludeOndemandSubreport = flag;
	}

	public void setReportName(String name) {
		m_ReportName = name;
	}
}
