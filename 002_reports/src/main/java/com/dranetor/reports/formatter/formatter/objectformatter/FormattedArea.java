package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataPosition;

/**
 * The objects an area layout placed on one page (its columns side by side): where the data it shows
 * starts and ends, the state the next page continues from, and the slice of its width shown when
 * it is wider than the page.
 */
class FormattedArea extends FormattedContainer implements FormattedObject2 {
	private ReportSectionRef boundary;
	/** The full width while only a slice of it is shown (-1: the whole width is shown). */
	private int fullWidth = -1;

	FormattedArea(Boundary start, Boundary end) {
		super(start, end, 0);
	}

	/** The first (or last) data position of the objects placed; null when the area is empty. */
	public DataPosition getPosition(boolean updateFirst, boolean last) {
		int count = getChildCount();
		if (count == 0) {
			return null;
		}
		return last ? getChild(count - 1).getLastDataSource(updateFirst) : getChild(0).getFirstDataSource(updateFirst);
	}

	/** The record being worked on: the last position placed. */
	public DataPosition getMinimalPosition(boolean update) {
		return getPosition(update, true);
	}

	public void setBoundary(ReportSectionRef boundary) {
		this.boundary = boundary;
	}

	/** Shows the slice of the width from startLine that fits the printable width, unless the area fits. */
	public void setupHorizontalPaging(boolean fits, int printableWidth, int startLine) {
		if (fits) {
			return;
		}
		if (fullWidth < 0) {
			fullWidth = getFormattedWidth();
		}
		setFormattedWidth(Math.max(0, Math.min(printableWidth, fullWidth - startLine)));
	}

	/** Shows the whole width again. */
	public void resetHorizontalPaging() {
		if (fullWidth >= 0) {
			setFormattedWidth(fullWidth);
			fullWidth = -1;
		}
	}
}
