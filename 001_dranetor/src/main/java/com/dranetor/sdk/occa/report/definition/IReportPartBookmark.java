/*
 * Points at a report part through a report URI string and an IReportPartID.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IReportPartBookmark {
	IReportPartID getReportPartID();
	String getReportURI();
	void setReportPartID(IReportPartID reportPartID);

	void setReportURI(String reportURI);
}
