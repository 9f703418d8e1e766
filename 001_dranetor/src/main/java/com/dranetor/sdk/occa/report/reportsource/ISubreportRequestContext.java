/*
 * Locates a subreport by name, page, totaller node and x and y offsets.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface ISubreportRequestContext {
	int getPageNumber();
	String getSubreportName();
	ITotallerNodeID getTotallerNodeID();
	int getXOffset();
	int getYOffset();
}
