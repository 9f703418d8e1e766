/*
 * A request for report parts: bookmark, page number and size, search direction, part IDs, client
 * capability and state.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.definition.ReportPartIDs;

public interface IReportPartRequestContext {
	String getBookmark();
	int getClientCapability();
	boolean getIsSearchForward();
	int getPageNumber();
	int getPageSize();
	ReportPartIDs getReportPartIDs();
	IReportStateInfo getReportStateInfo();
}
