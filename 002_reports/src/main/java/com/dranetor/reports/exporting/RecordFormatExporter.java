package com.dranetor.reports.exporting;

import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.formatter.sectionformatter.rcmwrappers.DetailSection;
import com.dranetor.reports.formatter.sectionformatter.rcmwrappers.RecordContentWrapper;

/** A format exporter that takes the report record by record (record content model). */
public abstract class RecordFormatExporter extends FormatExporter {
	/** Exports the record the wrapper currently holds. */
	public abstract void exportRecord(RecordContentWrapper record) throws ExportException;

	/** Exports the records of a formatted page or object, wrapped as a detail section. */
	public abstract void exportSection(DetailSection section) throws ExportException;
}
