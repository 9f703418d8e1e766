package com.dranetor.reports.exporting;

import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.IFormatExporterFactory;
import com.dranetor.reports.exportinterface.IReportExportInfo;
import com.dranetor.reports.exportinterface.exceptions.ExportException;

import java.util.Properties;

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

	/**
	 * The factory of one format of an export: its identifier is the exporter's identifier, a dot and
	 * the format's index, its tag the exporter's identifier, its type the index; it has no default
	 * options.
	 */
	public abstract static class Factory implements IFormatExporterFactory {
		private final String exporterIdentifier;
		private final int index;

		protected Factory(String exporterIdentifier, int index) {
			this.exporterIdentifier = exporterIdentifier;
			this.index = index;
		}

		public String getFormatIdentifier() {
			return this.exporterIdentifier + "." + this.index;
		}

		public byte[] getFormatTag() {
			return this.exporterIdentifier.getBytes();
		}

		public int getFormatType() {
			return this.index;
		}

		public Properties getDefaultProperties() {
			return new Properties();
		}
	}
}
