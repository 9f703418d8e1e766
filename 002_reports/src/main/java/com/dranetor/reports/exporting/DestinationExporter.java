package com.dranetor.reports.exporting;

import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.IReportExportInfo;
import com.dranetor.reports.exportinterface.exceptions.ExportException;

/** Base of the destination exporters: it delivers a format exporter's output. */
public abstract class DestinationExporter implements IDestinationExporter {
	protected IReportExportInfo exportInfo;

	/** The report being exported; null when a single formatted page or object is exported. */
	public void setExportInfo(IReportExportInfo exportInfo) {
		this.exportInfo = exportInfo;
	}

	/** A new file of the export, named with the extension (".rpt"), for the format exporter to write. */
	public abstract java.io.File createFile(String extension) throws ExportException;

	/** Ends the delivery; failed tells whether the export stopped on an error. */
	public abstract void finish(boolean failed) throws ExportException;
}
