/*
 * A list of crosstab summaries, read by position through getSummary.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class CrossTabSummaries extends ModelList<ICrossTabSummary> {
	public ICrossTabSummary getSummary(int index) {
		return get(index);
	}
}
