package com.dranetor.reports.exportinterface;

/** The names of the format options that every page-based format exporter reads. */
public final class ExportPageFormatProperty {
	/** The pages to export, counted from 1: one page ("3") or a first and a last page ("1-5"). */
	public static final String PAGE_RANGE = "export.format.pagerange";

	private ExportPageFormatProperty() {
	}
}
