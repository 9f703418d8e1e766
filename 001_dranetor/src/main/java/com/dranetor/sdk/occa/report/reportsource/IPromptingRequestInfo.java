package com.dranetor.sdk.occa.report.reportsource;

public interface IPromptingRequestInfo {
	boolean getAll();
	boolean getIncludeOndemandSubreport();
	String getReportName();
	IReportStateInfo getReportStateInfo();
	void setAll(boolean flag);
	void setIncludeOndemandSubreport(boolean flag);
	void setReportName(String name);
}
