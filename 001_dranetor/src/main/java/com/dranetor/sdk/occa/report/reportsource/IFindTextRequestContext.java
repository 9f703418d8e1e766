/*
 * A request to search for text from a page, in a SearchMode direction.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IFindTextRequestContext extends IRequestContext {
	int getPageNumber();
	IReportStateInfo getReportStateInfo();
	SearchMode getSearchDirection();
	String getText();
	ITotallerNodeID getTotallerNodeID();
}
