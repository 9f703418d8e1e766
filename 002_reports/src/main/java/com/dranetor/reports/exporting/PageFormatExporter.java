package com.dranetor.reports.exporting;

import com.dranetor.reports.exportinterface.ExportPageFormatProperty;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;

import java.util.Properties;

/** A format exporter that takes the report page by page, as formatted content models. */
public abstract class PageFormatExporter extends FormatExporter {
	private final int startPage;
	private final int endPage;

	/** Exports the pages of the page range the options give (ExportPageFormatProperty.PAGE_RANGE); all pages when they give none. */
	protected PageFormatExporter(Properties properties) {
		String range = properties.getProperty(ExportPageFormatProperty.PAGE_RANGE, "1-" + Integer.MAX_VALUE);
		int dash = range.indexOf('-');
		this.startPage = Integer.parseInt(range.substring(0, dash < 0 ? range.length() : dash).trim());
		this.endPage = dash < 0 ? this.startPage : Integer.parseInt(range.substring(dash + 1).trim());
	}

	public abstract void exportPage(IFCMModeller modeller) throws ExportException;

	/** The first page to export (1-based). */
	public int getStartPage() {
		return this.startPage;
	}

	/** The last page to export. */
	public int getEndPage() {
		return this.endPage;
	}

	/** True: one long page without page breaks; false (unless overridden): the report is paged. */
	public boolean isContinuous() {
		return false;
	}

	/** The format options the exporter asks the page formatter for; none unless overridden. */
	public int getFormatOptions() {
		return 0;
	}

	/** A page is exported when it lies from the start page to the end page. */
	public boolean isPageSelected(int pageNumber) {
		return pageNumber >= this.getStartPage() && pageNumber <= this.getEndPage();
	}
}
