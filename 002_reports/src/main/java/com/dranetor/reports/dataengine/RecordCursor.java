package com.dranetor.reports.dataengine;

public class RecordCursor {
    public static class Range {
    }
}
