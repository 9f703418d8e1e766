package com.dranetor.reports.exporting;

import com.dranetor.reports.exportinterface.IReportContentModeller;
import com.dranetor.reports.exportinterface.exceptions.ExportException;

/** A format exporter that takes the whole report document (it saves it as a report file). */
public abstract class DocumentFormatExporter extends FormatExporter {
	public abstract void exportContent(IReportContentModeller modeller) throws ExportException;
}
