/*
 * A request context with the report state, the subreport context and the totaller node.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IRequestContext extends IRequestContextBase {
	IReportStateInfo getReportStateInfo();
	ISubreportRequestContext getSubreportRequestContext();
	ITotallerNodeID getTotallerNodeID();
}
