/*
 * A report source that can also save its state as a string, load it back, and map a record to the
 * page that shows it.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public interface IAdvancedReportSource extends IReportSource {
	void loadState(String name);
	DestinationPageInfo mapRecordToPage(IGroupPath groupPath, int index, IGroupPath groupPath2, String name) throws ReportSDKException;
	String saveState();
}
