package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class Tables extends ModelList<ITable> {
	public ITable getTable(int index) {
		return get(index);
	}
}
