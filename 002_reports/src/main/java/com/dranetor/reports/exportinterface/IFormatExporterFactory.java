package com.dranetor.reports.exportinterface;

import com.dranetor.reports.exportinterface.exceptions.ExportException;

import java.util.Properties;

/** Makes format exporters of one format. */
public interface IFormatExporterFactory {
	/** The format's identifier: the exporter's identifier, a dot and the format's index (e.g. "xrtf.1"). */
	String getFormatIdentifier();

	/** The exporter's id that a report keeps its saved options of the format under. */
	byte[] getFormatTag();

	/** The index of the format among the exporter's formats. */
	int getFormatType();

	/** The options an export of the format uses when none are given. */
	Properties getDefaultProperties();

	IFormatExporter createExporter(Properties properties) throws ExportException;
}
