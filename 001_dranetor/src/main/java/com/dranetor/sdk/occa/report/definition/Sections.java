/*
 * Typed list of sections read back by position.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class Sections extends ModelList<ISection> {
	public ISection getSection(int index) {
		return get(index);
	}
}
