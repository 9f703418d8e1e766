package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.totaller.CrossTabRange;

/** Where a report part lies: the cross-tab range it shows, the page it is on and the index of its first section on that page. */
public class ReportPartLocation {
	public final CrossTabRange range;
	public final int pageNumber;
	public final int sectionIndex;

	public ReportPartLocation(CrossTabRange range, int pageNumber, int sectionIndex) {
		this.range = range;
		this.pageNumber = pageNumber;
		this.sectionIndex = sectionIndex;
	}
}
