package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;

/**
 * The formatted content of a subreport laid out in place (what the subreport's paging formatter
 * gives): its size, the records it spans, where it continues and how it is paged across.
 */
public interface FormattedObject2 extends FormattedPage {
	TwipSize getFormattedSize();

	int getFormattedWidth();

	/** The data position of the first (updateFirst) or last record shown. */
	DataPosition getPosition(boolean updateFirst, boolean last);

	/** The smallest data position a continuation must start from. */
	DataPosition getMinimalPosition(boolean update);

	/** Where the content continues on the next page. */
	void setBoundary(ReportSectionRef boundary);

	/** Pages the content across page widths of printableWidth, from startLine (a single width when fits). */
	void setupHorizontalPaging(boolean fits, int printableWidth, int startLine);

	void resetHorizontalPaging();
}
