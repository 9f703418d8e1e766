/*
 * A request to find a group by its group path, carrying the report state and the totaller node.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.IGroupPath;

public interface IFindGroupRequestContext extends IRequestContext {
	IGroupPath getGroupPath();
	IReportStateInfo getReportStateInfo();
	ITotallerNodeID getTotallerNodeID();
}
