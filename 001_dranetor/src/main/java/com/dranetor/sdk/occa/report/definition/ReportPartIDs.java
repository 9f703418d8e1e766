/*
 * Typed list of report part IDs, read back by index.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class ReportPartIDs extends ModelList<IReportPartID> {
	public IReportPartID getReportPartID(int index) {
		return get(index);
	}
}
