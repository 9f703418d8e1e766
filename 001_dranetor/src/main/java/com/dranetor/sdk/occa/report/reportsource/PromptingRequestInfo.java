/*
 * A mutable ModelObject bean holding the settings of a prompting request: all, whether on-demand
 * subreports are included, the report name and the report state. setReportStateInfo exists only on
 * this class, so code that holds just IPromptingRequestInfo can read the state but cannot replace
 * it. All fields start as false or null until they are set.
 */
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

	public void setAll(boolean all) {
		m_All = all;
	}

	public void setIncludeOndemandSubreport(boolean includeOndemandSubreport) {
		m_IncludeOndemandSubreport = includeOndemandSubreport;
	}

	public void setReportName(String reportName) {
		m_ReportName = reportName;
	}

	public void setReportStateInfo(IReportStateInfo reportStateInfo) {
		m_ReportStateInfo = reportStateInfo;
	}
}
