package com.dranetor.reports.formatter.formatter.export;

/** Where formatted objects are saved to when a formatted report is exported. */
public interface ExportContext {
}
