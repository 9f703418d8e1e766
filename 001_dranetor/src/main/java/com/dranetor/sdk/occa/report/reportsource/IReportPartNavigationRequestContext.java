/*
 * A request to go to one report part. It carries the report state and does not extend
 * IRequestContext.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.definition.IReportPartID;

public interface IReportPartNavigationRequestContext {
	IReportPartID getReportPart();
	IReportStateInfo getReportStateInfo();
}
