/*
 * One of these is handed out per destination by IExportDestination.getDestinationFactory;
 * createExporter turns export options into that destination's exporter.
 */
package com.dranetor.reports.exportinterface;

import com.dranetor.reports.exportinterface.exceptions.ExportException;

import java.util.Properties;

/** Makes destination exporters of one destination. */
public interface IDestinationExporterFactory {
	IDestinationExporter createExporter(Properties properties) throws ExportException;
}
