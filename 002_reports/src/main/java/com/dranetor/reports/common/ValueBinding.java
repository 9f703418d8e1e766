package com.dranetor.reports.common;

/** The binding of a value; passed through by callers. */
public class ValueBinding {
}
