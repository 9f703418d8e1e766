/*
 * A bean that a report source fills when it navigates: drill-down context, page and section. It
 * has setters but no getters, and page and section are Integers that stay null until set.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ReportPartNavigationResult extends ModelObject implements IReportPartNavigationResult {
	private ITotallerNodeID m_DrillDownContext;
	private Integer m_PageNumber;
	private Integer m_SectionNumber;

	public void setDrillDownContext(ITotallerNodeID drillDownContext) {
		m_DrillDownContext = drillDownContext;
	}

	public void setPageNumber(Integer pageNumber) {
		m_PageNumber = pageNumber;
	}

	public void setSectionNumber(Integer sectionNumber) {
		m_SectionNumber = sectionNumber;
	}
}
