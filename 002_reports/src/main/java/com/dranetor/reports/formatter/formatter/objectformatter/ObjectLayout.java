package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataPosition;

import java.util.Map;

/**
 * The boundary of a laid-out section (detail or subreport) that continues on the next page: its
 * laid-out width and height, whether it needs a new page, and the record it was at (minimal
 * position), so that paging resumes there.
 */
public class ObjectLayout extends ReportSectionRef {
	private final int layoutWidth;
	private final int layoutHeight;
	private final Boolean newPage;
	private DataPosition minimalPosition;

	public ObjectLayout(int width, Boundary previous, Map suppressedObjectStates, int height, Boolean newPage) {
		super(height, previous, suppressedObjectStates);
		this.layoutWidth = width;
		this.layoutHeight = height;
		this.newPage = newPage;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	/** null when not known. */
	public Boolean needsNewPage() {
		return newPage;
	}

	public DataPosition getMinimalPosition() {
		return minimalPosition;
	}

	public void setMinimalPosition(DataPosition minimalPosition) {
		this.minimalPosition = minimalPosition;
	}
}
