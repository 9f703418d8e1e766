package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the objects of a section with relative positions that spans pages: an object moves down
 * by how much the objects wholly above it grew (or up by how much they shrank) when formatted.
 */
class PageBreakSplitter {
	private final List formattedObjects = new ArrayList();

	PageBreakSplitter(FormattedSectionObject section) {
	}

	/** Registers an object formatted into the section. */
	void add(FormattedPage formattedObject) {
		formattedObjects.add(formattedObject);
	}

	/** Where the report object goes, after the growth of the formatted objects above it. */
	BorderDefaults getBounds(ReportObject reportObject) {
		BorderDefaults position = reportObject.getPosition();
		int shift = 0;
		for (int i = 0; i < formattedObjects.size(); ++i) {
			FormattedPage formatted = (FormattedPage) formattedObjects.get(i);
			if (!(formatted instanceof FormattedReportObject)) {
				continue;
			}
			Object source = ((FormattedReportObject) formatted).getReportObject();
			if (!(source instanceof ReportObject) || source == reportObject) {
				continue;
			}
			ReportObject above = (ReportObject) source;
			if (above.getPosition().y + above.getHeight3() <= position.y) {
				shift += formatted.getHeight() - above.getHeight3();
			}
		}
		return position.offsetY(shift);
	}
}
