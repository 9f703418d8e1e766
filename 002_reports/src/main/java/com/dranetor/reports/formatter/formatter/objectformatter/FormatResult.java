package com.dranetor.reports.formatter.formatter.objectformatter;

/** What formatting a report (section) gives back. */
public interface FormatResult {
}
