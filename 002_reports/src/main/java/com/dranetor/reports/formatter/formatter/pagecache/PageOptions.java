package com.dranetor.reports.formatter.formatter.pagecache;

/** How a page formatter pages the report: whether it pages at all and whether a page may be split. */
public interface PageOptions {
	boolean isPagingEnabled();

	boolean isPageSplitAllowed();
}
