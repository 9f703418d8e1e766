package com.dranetor.reports.exportinterface;

/** An export destination plug-in: it offers one factory per destination it writes to. */
public interface IExportDestination {
	int getDestinationCount();

	/** The factory of destination index (0 to getDestinationCount() - 1), or null. */
	IDestinationExporterFactory getDestinationFactory(int index);
}
