/*
 * A report-part request that also drills, at x and y offsets.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IDrillReportPartRequestContext extends IReportPartRequestContext {
	IReportStateInfo getReportStateInfo();
	int getXOffset();
	int getYOffset();
}
