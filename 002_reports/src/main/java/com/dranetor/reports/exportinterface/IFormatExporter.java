package com.dranetor.reports.exportinterface;

/** An exporter that turns report content into one format. */
public interface IFormatExporter {
}
