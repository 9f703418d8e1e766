package com.dranetor.reports.exportinterface;

/** An export format plug-in: it offers one factory per format it writes. */
public interface IExportFormat {
	String getExporterIdentifier();

	int getFormatCount();

	/** The factory of format index (0 to getFormatCount() - 1), or null. */
	IFormatExporterFactory getFormatterFactory(int index);
}
