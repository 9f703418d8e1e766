package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataRecord;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;

/**
 * Fills a page with the report's records: for each record (until the subclass's limit, moveNext
 * stops or the page is full) the report is formatted in the layout state and the result goes onto
 * the page; a full page that may be split gets a vertical break. When no record is left the page
 * is finished.
 */
public abstract class BasePageFormatter {
	protected final FormatContext formatContext;
	protected final FormatState layout;
	/** The number of the first page this formatter fills. */
	protected final int startPage;
	protected ReportPartPage page;
	/** The last formatted result was accepted onto the page. */
	protected boolean pageAccepted;
	/** The page ends at a vertical break. */
	protected boolean atBreak;
	/** The page starts at a part boundary (the whole report is one part). */
	protected boolean boundaryFlag;

	protected BasePageFormatter(FormatContext formatContext, FormatState layout, int startPage) {
		this.formatContext = formatContext;
		this.layout = layout;
		this.startPage = startPage;
	}

	/** The report whose page size, margins and page options the page takes. */
	protected ReportDefinitionView getPageContext() {
		return formatContext.getDocument();
	}

	public void setBoundaryFlag(boolean setFlag) {
		this.boundaryFlag = setFlag;
	}

	/** Fills the page with options and finishes it. */
	public void setPageOptions(PageFormatOptions options) throws FormatterException {
		do {
			DataRecord record = formatContext.getDataRecord();
			if (!isWithinLimit(record)) {
				break;
			}
			options.reset();
			pageAccepted = false;
			FormattedPage formatted = formatPage(record, options);
			if (formatted != null && (pageAccepted || canAcceptPage(formatted))) {
				layout.objects.add(formatted);
			}
			// A formatter is asked whether its page is full only once the objects reach the page's
			// height; a report part's page (of unbounded height) never does.
			if (getContentHeight() >= layout.getAvailableHeight() && isPageFull()) {
				if (formatted != null && canSplitPage(formatted)) {
					verticalBreak();
				}
				break;
			}
		} while (moveNext());
		finishPage();
	}

	/** Formats the report at the current record in the page's layout state. */
	protected FormattedPage formatPage(DataRecord record, PageFormatOptions options) throws FormatterException {
		return (FormattedPage) formatContext.format(layout, options);
	}

	/** The objects on the page take all of its height. */
	protected boolean isPageFull() {
		return getContentHeight() >= layout.getAvailableHeight();
	}

	private int getContentHeight() {
		int height = 0;
		for (int i = 0; i < layout.objects.size(); ++i) {
			height += ((FormattedPage) layout.objects.get(i)).getHeight();
		}
		return height;
	}

	protected void verticalBreak() throws FormatterException {
		atBreak = true;
	}

	/** Ends the page: its formatted objects are all on it. */
	protected void finishPage() throws FormatterException {
		pageAccepted = false;
	}

	protected abstract boolean isWithinLimit(DataRecord record) throws FormatterException;

	protected abstract boolean moveNext() throws FormatterException;

	protected abstract boolean canSplitPage(FormattedPage page);

	protected abstract boolean canAcceptPage(FormattedPage page);
}
