package com.dranetor.reports.exportinterface;

import java.io.IOException;
import java.io.InputStream;

/** An exporter that delivers a format exporter's output to a destination. */
public interface IDestinationExporter {
	/** The files the export wrote, each opened as a stream; none when nothing was written. */
	InputStream[] getExportedFileStreams() throws IOException;
}
