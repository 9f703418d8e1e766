/*
 * Points at a report part through two plain fields that start null: the URI of the report holding
 * it and the ID naming that part.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ReportPartBookmark extends ModelObject implements IReportPartBookmark {
	private IReportPartID m_ReportPartID;
	private String m_ReportURI;

	public IReportPartID getReportPartID() {
		return m_ReportPartID;
	}

	public String getReportURI() {
		return m_ReportURI;
	}

	public void setReportPartID(IReportPartID reportPartID) {
		m_ReportPartID = reportPartID;
	}

	public void setReportURI(String reportURI) {
		m_ReportURI = reportURI;
	}
}
