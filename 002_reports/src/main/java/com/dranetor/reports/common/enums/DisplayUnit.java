package com.dranetor.reports.common.enums;

/** The unit a report displays sizes in; passed through by callers. */
public class DisplayUnit {
}
