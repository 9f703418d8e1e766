/*
 * A list of report objects stored as Object and cast to IReportObject on each read.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class ReportObjects extends ModelList<Object> {
	public IReportObject getReportObject(int index) {
		return (IReportObject) get(index);
	}
}
