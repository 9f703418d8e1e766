package com.dranetor.reports.exportinterface;

/** An exporter that delivers a format exporter's output to a destination. */
public interface IDestinationExporter {
}
