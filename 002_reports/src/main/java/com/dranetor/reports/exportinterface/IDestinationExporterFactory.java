package com.dranetor.reports.exportinterface;

/** Makes destination exporters of one destination. */
public interface IDestinationExporterFactory {
}
