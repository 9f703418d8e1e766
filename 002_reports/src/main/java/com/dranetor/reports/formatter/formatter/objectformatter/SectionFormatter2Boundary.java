package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.RecordRange;

/**
 * The boundary of a subreport that continues on the next page: the height laid out, the page
 * offset of the record it reached, the range of records to resume from, and the boundary of the
 * section that holds it.
 */
public class SectionFormatter2Boundary extends Boundary {
	private final int pageOffset;
	private final RecordRange recordRange;
	private final ReportSectionRef subreportBoundary;

	public SectionFormatter2Boundary(int height, Boundary previous, int pageOffset, RecordRange recordRange, ReportSectionRef subreportBoundary) {
		super(height, previous);
		this.pageOffset = pageOffset;
		this.recordRange = recordRange;
		this.subreportBoundary = subreportBoundary;
	}

	public int getPageOffset() {
		return pageOffset;
	}

	/** null when the subreport has no place to resume from. */
	public RecordRange getRecordRange() {
		return recordRange;
	}

	public ReportSectionRef getSubreportBoundary() {
		return subreportBoundary;
	}
}
