package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.formatter.formatter.SectionLayout;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportSection;

import java.util.HashMap;
import java.util.Map;

/**
 * Formats a section inside a cross-tab (the cross-tab state): the section is a cell of the grid,
 * so it is never split, objects go where they fit in the cell, and the section is as wide as the
 * widest object reaches.
 */
class AlternateSectionFormatter extends SectionObjectFormatter {
	AlternateSectionFormatter(ReportSection reportSection, FormatContext formatContext, CellRange formatInfo, FormatState formatState) {
		super(reportSection, formatContext, formatInfo, formatState);
	}

	protected boolean fitsInSection(SectionLayout layout) {
		return layout.getSize().getHeight() <= state.getSectionHeight();
	}

	protected Map createStateMap() {
		return new HashMap();
	}

	protected boolean canPlaceObject(ReportObject reportObject, BorderDefaults adjustedObjectPosition) {
		return adjustedObjectPosition.y < state.getSectionHeight() && isWithinWidth(adjustedObjectPosition);
	}

	/** The section widens to the right edge of its widest object. */
	protected int computeSectionHeight(int newSectionWidth, SizeChangeEvent info, FormattedPage object) {
		return Math.max(newSectionWidth, info.right);
	}

	protected boolean supportsSplitting() {
		return false;
	}

	/** A cell keeps its spacing as designed. */
	protected int adjustForLayout(int spacingHeight) {
		return spacingHeight;
	}
}
