package com.dranetor.reports.common.util;

/** Helps with reports; passed through by callers. */
public class ReportHelper {
}
