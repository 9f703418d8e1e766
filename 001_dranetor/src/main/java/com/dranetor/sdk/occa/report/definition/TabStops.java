/*
 * Tab stops stored as Object and cast to ITabStop when read.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class TabStops extends ModelList<Object> {
	public ITabStop getTabStop(int index) {
		return (ITabStop) get(index);
	}
}
