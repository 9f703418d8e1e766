/*
 * A model list of grid conditions; removeAllElements simply clears it.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class GridConditions extends ModelList<IGridCondition> {
	public IGridCondition getGridCondition(int index) {
		return get(index);
	}

	public void removeAllElements() {
		clear();
	}
}
