package com.dranetor.reports.common.enums;

/** The state of a report; passed through by callers. */
public class ReportState {
}
