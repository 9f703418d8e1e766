package com.dranetor.reports.common;

/** The source of a report change; passed through by callers. */
public class ChangeSource {
}
