/*
 * The settings of a prompting request: all, on-demand subreports and the report name. Here the
 * report state can be read but not set.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IPromptingRequestInfo {
	boolean getAll();
	boolean getIncludeOndemandSubreport();
	String getReportName();
	IReportStateInfo getReportStateInfo();
	void setAll(boolean all);
	void setIncludeOndemandSubreport(boolean includeOndemandSubreport);
	void setReportName(String reportName);
}
