package com.dranetor.reports.common;

/** Marks the parts of a report definition. */
public interface ReportElement {
}
