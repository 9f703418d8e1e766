package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ReportPartNavigationResult extends ModelObject implements IReportPartNavigationResult {
	private ITotallerNodeID m_DrillDownContext;
	private Integer m_PageNumber;
	private Integer m_SectionNumber;

	public void setDrillDownContext(ITotallerNodeID totallerNodeID) {
		m_DrillDownContext = totallerNodeID;
	}

	public void setPageNumber(Integer integer) {
		m_PageNumber = integer;
	}

	public void setSectionNumber(Integer integer) {
		m_SectionNumber = integer;
	}
}
