/*
 * A grid band for the column band of a table-style cross-tab, which always counts as detail-like.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.ReportObject2;

/** A column band of a table-style cross-tab. */
class ColumnSection extends GridBand {
	ColumnSection(FormattedSection parentSection, ReportObject2 objectDefinition, int level) {
		super(parentSection, objectDefinition, level);
	}

	/**
	 * Returns true for every column band, whatever its definition or level.
	 */
	boolean isDetailLike() {
		return true;
	}
}
