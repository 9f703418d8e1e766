package com.dranetor.sdk.occa.report.reportsource;

public interface IReportPartNavigationResult {
	void setDrillDownContext(ITotallerNodeID totallerNodeID);
	void setPageNumber(Integer integer);
	void setSectionNumber(Integer integer);
}
