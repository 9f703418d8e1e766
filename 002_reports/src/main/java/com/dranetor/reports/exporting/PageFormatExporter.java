package com.dranetor.reports.exporting;

import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;

/** A format exporter that takes the report page by page, as formatted content models. */
public abstract class PageFormatExporter extends FormatExporter {
	public abstract void exportPage(IFCMModeller modeller) throws ExportException;

	/** The first page to export (1-based). */
	public abstract int getStartPage();

	/** The last page to export. */
	public abstract int getEndPage();

	/** True: one long page without page breaks; false: the report is paged. */
	public abstract boolean isContinuous();

	/** The format options the exporter asks the page formatter for. */
	public abstract int getFormatOptions();

	/** A page is exported when it lies from the start page to the end page. */
	public boolean isPageSelected(int pageNumber) {
		return pageNumber >= this.getStartPage() && pageNumber <= this.getEndPage();
	}
}
