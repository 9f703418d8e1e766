package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * A list of sorts; getSort reads one by its index.
 */
public class Sorts extends ModelList<ISort> {
	public ISort getSort(int index) {
		return get(index);
	}
}
