package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class Tables extends ModelList<ITable> {
	public ITable getTable(int index) {
		return get(index);
	}

	/** The table of the given alias (ignoring case), or null. */
	public ITable findTableByAlias(String alias) {
		for (ITable table : this) {
			if (table.getAlias() != null && table.getAlias().equalsIgnoreCase(alias)) {
				return table;
			}
		}
		return null;
	}
}
