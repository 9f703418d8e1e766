/*
 * A model list of filters, with a typed getter by index.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class Filters extends ModelList<IFilter> {
	public IFilter getFilter(int index) {
		return get(index);
	}
}
