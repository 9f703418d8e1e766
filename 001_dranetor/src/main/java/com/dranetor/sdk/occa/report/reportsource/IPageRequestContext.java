/*
 * A request for one page, with the client capability, the report state and the totaller node.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IPageRequestContext extends IRequestContext {
	int getClientCapability();
	int getPageNumber();
	IReportStateInfo getReportStateInfo();
	ITotallerNodeID getTotallerNodeID();
}
