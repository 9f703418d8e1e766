package com.dranetor.reports.formatter.formatter.pagecache;

/** A formatted page (or report part) as the page navigator hands it out. */
public interface FormattedReportPart {
	int getPageN();

	boolean isLastPage();

	/** True when no horizontal page follows this one. */
	boolean isHorizontalBreak();

	boolean isLastHorizontalPage();
}
