package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class TableJoins extends ModelList<ITableJoin> {
	/**
	 * The index of the join from the table of alias source to the table of alias target (aliases
	 * ignoring case), or -1; with eitherWay a join from target to source counts too.
	 */
	public int find(String source, String target, boolean eitherWay) {
		for (int i = 0; i < size(); i++) {
			String from = get(i).getSourceTableAlias();
			String to = get(i).getTargetTableAlias();
			if (source.equalsIgnoreCase(from) && target.equalsIgnoreCase(to)
					|| eitherWay && source.equalsIgnoreCase(to) && target.equalsIgnoreCase(from)) {
				return i;
			}
		}
		return -1;
	}
}
