package com.dranetor.reports.formatter.formatter.pagecache;

import com.dranetor.reports.formatter.formatter.FormatterException;

/** A page cursor that also steps page by page and tells the current page number (0: none yet). */
public interface PageNavigator extends PageCursor {
	boolean moveToFirstPage() throws FormatterException;

	boolean moveNextPage() throws FormatterException;

	boolean movePreviousPage() throws FormatterException;

	int getPageN();
}
