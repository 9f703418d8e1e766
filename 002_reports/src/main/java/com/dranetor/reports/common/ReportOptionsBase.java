package com.dranetor.reports.common;

/** The base of a report's options; passed through by callers. */
public class ReportOptionsBase {
}
