/*
 * A request to drill down at an x,y position on a page, with the report state and the totaller
 * node.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IDrillDownRequestContext extends IRequestContext {
	int getPageNumber();
	IReportStateInfo getReportStateInfo();
	ITotallerNodeID getTotallerNodeID();
	int getXPosition();
	int getYPosition();
}
