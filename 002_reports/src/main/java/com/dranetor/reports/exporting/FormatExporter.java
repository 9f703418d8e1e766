package com.dranetor.reports.exporting;

import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.IReportExportInfo;
import com.dranetor.reports.exportinterface.exceptions.ExportException;

/**
 * Base of the format exporters: it writes report content in one format and hands its output to
 * the destination it is given before an export starts.
 */
public abstract class FormatExporter implements IFormatExporter {
	protected DestinationExporter destination;
	protected IReportExportInfo exportInfo;

	public void setDestination(DestinationExporter destination) {
		this.destination = destination;
	}

	/** The report being exported; null when a single formatted page or object is exported. */
	public void setExportInfo(IReportExportInfo exportInfo) {
		this.exportInfo = exportInfo;
	}

	/** Ends the export; failed tells whether the export stopped on an error. */
	public abstract void finish(boolean failed) throws ExportException;
}
