package com.dranetor.reports.common;

/** A rectangle relative to its section; passed through by callers. */
public class RelativeRect {
}
