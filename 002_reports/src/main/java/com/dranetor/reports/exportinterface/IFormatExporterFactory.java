package com.dranetor.reports.exportinterface;

/** Makes format exporters of one format. */
public interface IFormatExporterFactory {
}
