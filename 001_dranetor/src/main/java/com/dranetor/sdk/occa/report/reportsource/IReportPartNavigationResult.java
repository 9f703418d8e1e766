/*
 * Setters that a report source fills with the page, the section and the drill-down context.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IReportPartNavigationResult {
	void setDrillDownContext(ITotallerNodeID drillDownContext);
	void setPageNumber(Integer pageNumber);
	void setSectionNumber(Integer sectionNumber);
}
