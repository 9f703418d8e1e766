package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.ReportObject2;

import java.util.List;

/** A row band of a table-style cross-tab. */
class RowSection extends GridBand {
	RowSection(FormattedSection parentSection, ReportObject2 objectDefinition, int level) {
		super(parentSection, objectDefinition, level);
	}

	/** The label objects of the row (laid out across it). */
	List getColumns() {
		return getObjects();
	}

	boolean isSectionLike() {
		return true;
	}
}
