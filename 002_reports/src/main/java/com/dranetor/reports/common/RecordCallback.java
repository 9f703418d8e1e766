package com.dranetor.reports.common;

/** A callback over records; passed through by callers. */
public class RecordCallback {
    public static class Handler {
    }
}
