package com.dranetor.reports.common;

/** A value of the data engine; passed through by callers. */
public class DataValue {
}
