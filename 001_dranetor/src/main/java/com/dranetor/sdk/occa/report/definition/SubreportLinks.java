/*
 * Typed list of subreport links, read back by index position.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class SubreportLinks extends ModelList<ISubreportLink> {
	public ISubreportLink getSubreportLink(int index) {
		return get(index);
	}
}
