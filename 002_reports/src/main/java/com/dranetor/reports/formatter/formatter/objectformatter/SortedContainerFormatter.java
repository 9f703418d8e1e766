package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.reportdefinition.SectionLimits;

/**
 * A container layout for the SORTED layout order: each object is inserted before the first object
 * whose data comes after its own, so the columns show the objects in data order.
 */
class SortedContainerFormatter extends ContainerFormatter {
	SortedContainerFormatter(FormatContext page, FormatState state, SectionLimits limits, TwipSize columnOptions) {
		super(page, state, limits, columnOptions);
	}

	protected void layoutRemainingChildren(PageFooterSection footer) {
		for (int i = 1; i < columnArea.getChildCount(); i++) {
			FormattedPage child = columnArea.getChild(i);
			DataPosition position = child.getFirstDataSource(true);
			int j = i;
			while (j > 0 && position != null && columnArea.getChild(j - 1).getFirstDataSource(true) != null
					&& columnArea.getChild(j - 1).getFirstDataSource(true).compareTo(position) > 0) {
				j--;
			}
			if (j != i) {
				columnArea.removeChild(i);
				columnArea.addChildAt(child, j);
			}
		}
		super.layoutRemainingChildren(footer);
	}
}
