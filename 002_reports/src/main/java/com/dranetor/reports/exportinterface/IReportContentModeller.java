package com.dranetor.reports.exportinterface;

import com.dranetor.reports.exportinterface.exceptions.ExportException;

/** Gives a document exporter the whole report, which it saves as a report file. */
public interface IReportContentModeller {
	/** Saves the report into fileName; the report's own save result. */
	boolean saveDocument(String fileName) throws ExportException;
}
